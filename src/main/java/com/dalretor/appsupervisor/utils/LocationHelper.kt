/*
 * Resolves a latitude/longitude pair in one suspend call. Last-known fixes from the enabled
 * providers are compared by time. Only when none exists is a single current fix requested, with
 * coroutine cancellation wired to the platform request.
 */
package com.dalretor.appsupervisor.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The device location through Android's LocationManager: the newest last-known fix of any
 * provider, else one fresh fix (up to 15 s). With no permission or no fix it gives (0.0, 0.0).
 */
class LocationHelper(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Pair<Double, Double> {
        // A SecurityException from any lookup becomes null, so a denied permission and a missing
        // fix look the same to callers: both end as (0.0, 0.0).
        val location = try {
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: withTimeoutOrNull(15_000) { freshLocation() }
        } catch (e: SecurityException) {
            null
        }
        return Pair(location?.latitude ?: 0.0, location?.longitude ?: 0.0)
    }

    @SuppressLint("MissingPermission")
    private suspend fun freshLocation(): Location? = suspendCancellableCoroutine { continuation ->
        val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER
            else LocationManager.NETWORK_PROVIDER
        // When the 15 s timeout or the caller cancels the coroutine, this signal cancels the
        // pending platform request. The executor runs the callback on whichever thread delivers
        // it.
        val signal = CancellationSignal()
        continuation.invokeOnCancellation { signal.cancel() }
        LocationManagerCompat.getCurrentLocation(locationManager, provider, signal, { it.run() }) { continuation.resume(it) }
    }
}
