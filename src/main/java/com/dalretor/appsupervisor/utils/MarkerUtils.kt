/*
 * Draws map marker images onto new ARGB_8888 bitmaps through a Canvas, from drawables, filled
 * circles and text. Three of the functions wrap their bitmap in a BitmapDescriptor for the Maps
 * SDK, and createNumberedBitmap returns the raw Bitmap instead. In both numbered variants
 * isMatinal picks blue over red. No state is shared between calls, and each call allocates its own
 * bitmap.
 */
package com.dalretor.appsupervisor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.dalretor.appsupervisor.R

/**
 * Returns a 110 px square pin tinted semi-transparent blue when isMatinal and red otherwise, with
 * the number drawn in white over it. It throws IllegalArgumentException if the pin drawable cannot
 * be loaded.
 */
fun createNumberedMarker(context: Context, number: Int, isMatinal: Boolean): BitmapDescriptor {
    val size = 110
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val drawable = ContextCompat.getDrawable(context, R.drawable.pin_tracking)
        ?: throw IllegalArgumentException("Pin drawable not found")

    val paint = Paint().apply {
        alpha = 180
    }
    // Drawables loaded from the same resource share constant state, so mutate() keeps this tint
    // from leaking into other uses of pin_tracking.
    val tintedDrawable = DrawableCompat.wrap(drawable.mutate())
    DrawableCompat.setTint(tintedDrawable, if (isMatinal) Color.argb(180, 0, 0, 255) else Color.argb(180, 255, 0, 0))

    tintedDrawable.setBounds(0, 0, size, size)
    tintedDrawable.draw(canvas)

    val textPaint = Paint().apply {
        color = Color.WHITE
        alpha = 180
        textSize = 40f
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        isFakeBoldText = true
    }
    // The baseline sits at 45% of the height, which is 49.5 px for size 110. This places the
    // number in the upper part of the pin rather than at its tip. It is centred horizontally at x
    // 55 by Align.CENTER.
    val textY = size * 0.45f
    canvas.drawText(number.toString(), size / 2f, textY, textPaint)

    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

/**
 * Picks a bag icon from the exact status string and scales it to 50x50. It returns null for any
 * other status, including a different case or extra spaces, or if the drawable cannot be loaded.
 */
fun createStatusMarker(context: Context, status: String, isOutsideRoute: Boolean): BitmapDescriptor? {

    // The outside-route branch must come first, because status "Pedido" alone would otherwise
    // always select bag_pedido; isOutsideRoute has no effect on the other statuses.
    val baseDrawableRes = when {
        isOutsideRoute && status == "Pedido" -> R.drawable.bag_fuera_ruta
        status == "Pedido" -> R.drawable.bag_pedido
        status == "Pedido Eventual" -> R.drawable.bag_eventuales
        status == "No Pedido" -> R.drawable.bag_no_pedidos
        else -> null
    }

    val baseDrawable = baseDrawableRes?.let { ContextCompat.getDrawable(context, it) } ?: return null


    val markerSize = 50

    val markerBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(markerBitmap)

    baseDrawable.setBounds(0, 0, markerSize, markerSize)
    baseDrawable.draw(canvas)

    return BitmapDescriptorFactory.fromBitmap(markerBitmap)
}

/**
 * Green pin when hizoPedido and blue otherwise, drawn at the drawable's own intrinsic size; the !!
 * throws if the resource cannot be loaded.
 */
fun createCustomMarkerIcon(
    context: Context,
    hizoPedido: Boolean
): BitmapDescriptor {
    val drawable = ContextCompat.getDrawable(
        context,
        if (hizoPedido) R.drawable.pin_green else R.drawable.pin_blue
    )!!

    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return BitmapDescriptorFactory.fromBitmap(bitmap)

}

/**
 * Unlike the pin version, this returns a plain Bitmap holding an opaque circle that fills the
 * whole 110 px square, with the number centred in it.
 */
fun createNumberedBitmap(context: Context, number: Int, isMatinal: Boolean): Bitmap {
    val size = 110
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)


    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = if (isMatinal) Color.BLUE else Color.RED
    }
    val centerX = size / 2f
    val centerY = size / 2f
    val radius = size / 2f
    canvas.drawCircle(centerX, centerY, radius, paint)


    val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 40f
        typeface = Typeface.create("sans-serif", Typeface.BOLD)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        isFakeBoldText = true
    }


    val textRect = Rect()
    val text = number.toString()
    textPaint.getTextBounds(text, 0, text.length, textRect)
    // drawText takes a baseline, so the code adds half the measured text height to centre the
    // glyphs vertically. For example, bounds 30 px tall give a baseline of 55 + 15 = 70.
    val textY = centerY + (textRect.height() / 2f)

    canvas.drawText(text, centerX, textY, textPaint)

    return bitmap
}
