// A stand-in for Google Maps for Compose, which renders through Google Play services (absent in this
// build). Used in this build in place of the maps packages: GoogleMap is a plain box that projects
// positions around its camera target (Web Mercator); markers are labelled points (title and snippet
// as Text), polygons and polylines are outlines.
package com.google.maps.android.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

class CameraPositionState(position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)) {
    var position: CameraPosition by mutableStateOf(position)

    companion object {
        val Saver: Saver<CameraPositionState, List<Double>> = Saver(
            save = { listOf(it.position.target.latitude, it.position.target.longitude, it.position.zoom.toDouble()) },
            restore = { CameraPositionState(CameraPosition(LatLng(it[0], it[1]), it[2].toFloat())) }
        )
    }
}

class MarkerState(position: LatLng = LatLng(0.0, 0.0)) {
    var position: LatLng by mutableStateOf(position)
}

/** Projects a position to pixels from the map's top-left corner. */
private val LocalProjection = staticCompositionLocalOf<(LatLng) -> Offset> { { Offset.Zero } }

private fun world(p: LatLng): Offset {
    val s = sin(p.latitude * PI / 180)
    return Offset(((p.longitude + 180) / 360 * 256).toFloat(), ((0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * 256).toFloat())
}

@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = CameraPositionState(),
    content: @Composable () -> Unit = {}
) {
    BoxWithConstraints(modifier.clipToBounds().background(Color(0xFFEFEBE3))) {
        val camera = cameraPositionState.position
        val center = world(camera.target)
        // The camera changes only when code sets it: unlike a Google map, this box takes no pan or
        // zoom gestures.
        val scale = 2.0.pow(camera.zoom.toDouble()).toFloat() * LocalDensity.current.density
        val half = Offset(constraints.maxWidth / 2f, constraints.maxHeight / 2f)
        val project: (LatLng) -> Offset = { (world(it) - center) * scale + half }
        CompositionLocalProvider(LocalProjection provides project) { content() }
    }
}

/**
 * onClick is never called, unlike maps-compose, where tapping the marker invokes it. The title and
 * snippet are always drawn as Text, whereas Google Maps shows them in an info window on tap.
 */
@Composable
fun Marker(
    state: MarkerState = MarkerState(),
    icon: BitmapDescriptor? = null,
    title: String? = null,
    snippet: String? = null,
    zIndex: Float = 0f,
    onClick: (Any) -> Boolean = { false }
) {
    val at = LocalProjection.current(state.position)
    val density = LocalDensity.current
    Column(Modifier.zIndex(zIndex).offset(with(density) { at.x.toDp() }, with(density) { at.y.toDp() })) {
        val bitmap = icon?.bitmap
        if (bitmap != null) Image(bitmap.asImageBitmap(), title, Modifier.size(24.dp))
        else Box(Modifier.size(12.dp).background(Color.hsv(icon?.hue ?: 0f, 1f, 1f), CircleShape))
        title?.let { Text(it) }
        snippet?.takeIf { it.isNotEmpty() }?.let { Text(it) }
    }
}

@Composable
private fun Outline(points: List<LatLng>, color: Color, width: Float, closed: Boolean, fill: Color = Color.Transparent) {
    val project = LocalProjection.current
    Canvas(Modifier.fillMaxSize()) {
        val path = Path()
        points.map(project).forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
        if (closed) { path.close(); drawPath(path, fill) }
        drawPath(path, color, style = Stroke(width))
    }
}

@Composable
fun Polyline(points: List<LatLng>, color: Color = Color.Black, width: Float = 10f) =
    Outline(points, color, width, closed = false)

@Composable
fun Polygon(
    points: List<LatLng>,
    fillColor: Color = Color.Black,
    strokeColor: Color = Color.Black,
    strokeWidth: Float = 10f
) = Outline(points, strokeColor, strokeWidth, closed = true, fill = fillColor)
