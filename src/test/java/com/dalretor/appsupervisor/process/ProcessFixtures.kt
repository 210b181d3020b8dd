package com.dalretor.appsupervisor.process

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.utils.AppUtils
import org.robolectric.Shadows.shadowOf

/** A seeded supervisor of the stand-in (stubs/server/stubserver/seed.json). */
const val SUPERVISOR_USER = "jperez"
const val SUPERVISOR_PASSWORD = "NORTE2024"
const val SUPERVISOR_CODE = "SUP01"

fun app(): Application = ApplicationProvider.getApplicationContext()

/** Gives Robolectric's location service a GPS fix, which LocationHelper then reads. */
fun placeDevice(latitude: Double, longitude: Double) {
    val manager = app().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
    })
}

fun trackingRepository() = TrackingRepository(
    RetrofitInstance.provideTrackingApi(RetrofitInstance.createTrackingRetrofit(SessionManager(app())))
)

/** Now by Android's clock, in the form the app stamps modalities and pauses with (Robolectric: 1970-01-01). */
fun androidNow(): String = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault()).format(android.icu.util.Calendar.getInstance().time)

fun today(): String = AppUtils.getCurrentDate()
