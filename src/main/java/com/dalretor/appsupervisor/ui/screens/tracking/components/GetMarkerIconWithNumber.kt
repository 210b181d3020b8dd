/*
 * Draws a numbered map marker into a 100x150 bitmap and wraps it as a Maps BitmapDescriptor. It
 * paints a red filled oval, then a red triangle from the oval's horizontal midline down to the
 * bottom-centre tip, then the number in white, centred horizontally over both shapes.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toArgb

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

@Composable
fun getMarkerIconWithNumber(context: Context, number: Int): BitmapDescriptor {
    val width = 100
    val height = 150
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val paint = Paint().apply {
        style = Paint.Style.FILL
        color = androidx.compose.ui.graphics.Color.Red.toArgb()
    }

    // Dibujar el marcador circular
    canvas.drawOval(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)

    // Dibujar la punta del marcador
    val path = android.graphics.Path().apply {
        moveTo(width / 2f, height.toFloat())
        lineTo(0f, height / 2f)
        lineTo(width.toFloat(), height / 2f)
        close()
    }
    canvas.drawPath(path, paint)

    // Dibujar el número
    paint.color = androidx.compose.ui.graphics.Color.White.toArgb()
    paint.textAlign = Paint.Align.CENTER
    paint.textSize = 40f

    // The x of 50 centres the text because textAlign is CENTER. The baseline y is 150 / 2.5 = 60
    // px, above the 75 px midline, so the digits sit in the upper half of the oval.
    canvas.drawText(number.toString(), width / 2f, height / 2.5f, paint)

    return BitmapDescriptorFactory.fromBitmap(bitmap)
}
