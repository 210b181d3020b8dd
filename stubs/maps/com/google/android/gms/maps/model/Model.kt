// A stand-in for Google Maps' model classes, which need Google Play services (absent in this build).
// Used in this build in place of the maps packages: only the members the app calls.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float) {
    companion object {
        @JvmStatic
        fun fromLatLngZoom(target: LatLng, zoom: Float) = CameraPosition(target, zoom)
    }
}

/** A marker image: the drawn bitmap, or a default pin of the given hue. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val hue: Float?)

object BitmapDescriptorFactory {
    const val HUE_ORANGE = 30.0f

    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image, null)

    @JvmStatic
    fun defaultMarker(hue: Float) = BitmapDescriptor(null, hue)
}
