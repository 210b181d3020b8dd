/*
 * Draws a dark card with a caption on the left and a semicircular gauge on the right that shows a
 * percentage from 0 to 100. The gauge is built from two Canvases and a Text stacked in the same
 * 110 dp Box. The first Canvas draws a faint full half-ring as the track. The second draws the
 * animated progress arc and a white dot at its tip, and the Text prints the number. All three use
 * the same 10 dp downward offset, so they stay aligned.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun LinearityCard(linealidad: Float) {
    // The percentage is clamped and turned into degrees, for example 75 becomes 135°. Each change
    // of target animates over 800 ms. The Text below uses the raw, unclamped value, truncated by
    // toInt.
    val animatedSweepAngle by animateFloatAsState(
        targetValue = 180f * (linealidad.coerceIn(0f, 100f) / 100f),
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing)
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF2C3E50)),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "Tu linealidad del día es:",
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge
            )

            Box(
                modifier = Modifier.size(110.dp).align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                val strokeColor = Color.White.copy(alpha = 0.2f)

                Canvas(modifier = Modifier
                    .fillMaxSize()
                    .offset(y = 10.dp) // 👈 baja todo el gráfico
                ) {
                    // In Compose, 180° is the left edge and angles run clockwise, so a 180° sweep
                    // traces the upper half of the ring, from left over the top to right.
                    drawArc(
                        color = strokeColor,
                        startAngle = 180f,
                        sweepAngle = 180f,
                        useCenter = false,
                        style = Stroke(12.dp.toPx(), cap = StrokeCap.Round)
                    )
                }

                val progressColor = Color(0xFF5875DD)
                // Both stops have the same color, so this brush fills the arc with one solid
                // color.
                val progressGradient = Brush.linearGradient(
                    colors = listOf(progressColor, progressColor)
                )

                Canvas(modifier = Modifier
                    .fillMaxSize()
                    .offset(y = 10.dp) // 👈 baja todo el gráfico
                ) {
                    drawArc(
                        brush = progressGradient,
                        startAngle = 180f,
                        sweepAngle = animatedSweepAngle,
                        useCenter = false,
                        style = Stroke(12.dp.toPx(), cap = StrokeCap.Round)
                    )

                    // In this square canvas, half the smaller side equals the arc's radius, so the
                    // dot sits on the arc's centre line.
                    val radius = size.minDimension / 2 - 0.dp.toPx()
                    // The dot's angle matches where the progress arc ends. At a 135° sweep the
                    // angle is 315°, where cos ≈ 0.707 and sin ≈ −0.707. With y pointing down,
                    // that places the dot at the upper right. At a 0° sweep the dot sits at the
                    // left end.
                    val angleInRadians = Math.toRadians((180 + animatedSweepAngle).toDouble())
                    val dotX = (center.x + cos(angleInRadians) * radius).toFloat()
                    val dotY = (center.y + radius * sin(angleInRadians)).toFloat()

                    drawCircle(
                        color = Color.White,
                        radius = 7.dp.toPx(),
                        center = Offset(dotX, dotY)
                    )
                }

                // This uses the same offset as the Canvases, so the number stays centred under the
                // ring.
                Text(
                    text = "${linealidad.toInt()}%",
                    modifier = Modifier.offset(y = 10.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
        }
    }
}

/**
 * Shows the card at 75, which gives a 135° arc.
 */
@Composable
fun LinearityCardPreview() {
    LinearityCard(linealidad = 75f)
}
