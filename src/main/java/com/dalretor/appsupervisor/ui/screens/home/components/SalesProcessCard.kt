/*
 * Draws one sales-process step as a card with an image, title, description, start and end times,
 * and an action row with a play control and, in one case, a pause button. The card holds no state
 * of its own: every flag is worked out on each composition from the raw time strings, the title
 * and the caller's isLoading and isPauseActive. A raw time of "--:--" counts as not yet set, so
 * the time strings decide whether the step is completed or running. Clicks only call onClick or
 * onPauseClick, so the caller must change the inputs for the card to change.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.utils.AppUtils

/**
 * Componente reutilizable para representar procesos de ventas en forma de tarjeta.
 * @param imageRes Recurso de imagen que representa el proceso.
 * @param title Título del proceso.
 * @param onClick Callback que se llama al hacer clic en el ícono play.
 */

@Composable
fun SalesProcessCard(
    title: String,
    description: String,
    startTime: String,
    endTime: String,
    imageRes: Int,
    modifier: Modifier,
    onClick : () -> Unit,
    onPauseClick: () -> Unit,
    isPauseActive: Boolean,
    isLoading: Boolean
) {
    // The formatted times are only displayed; every state check below uses the raw strings, so
    // what formatTime returns never affects them.
    val formattedStartTime = AppUtils.formatTime(startTime)
    val formattedEndTime = AppUtils.formatTime(endTime)
    // Both raw times must differ from "--:--". For example, start "10:00 AM" with end "--:--"
    // gives false, so play stays enabled.
    val isCompleted = startTime != "--:--" && endTime != "--:--"

    // Card, border and colours are fixed, so only the modifier passed in can change the card's
    // size or placement.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .border(1.dp, Color(0xFFE0E0E0), shape = RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        // Children stack top to bottom. The image is 240dp wide for the two shift-meeting titles
        // and 200dp otherwise, and it is centred on its own while the rest aligns to the start.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Imagen representativa
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = Modifier
                    .width(
                        if (title == "Matinal de Ventas" || title == "Vespertina de Ventas") 240.dp
                        else 200.dp
                    )
                    .height(140.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Título del proceso
            Text(
                text = title,
                modifier = Modifier
                    .height(45.dp),
                color = Color(0xFF2E58FF), // Color del título
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Bold
                )
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = description,
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The labels show the formatted times, while the completed state above was decided
            // from the raw ones.
            Text(
                text = "Inicio: $formattedStartTime",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = "Fin: $formattedEndTime",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Sección de botón de acción (ícono Play)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Texto "En Pausa..." si está activo
                if (isPauseActive) {
                    // This label depends only on isPauseActive, so it can show even when the pause
                    // button below is hidden.
                    Text(
                        text = "En Pausa...",
                        modifier = Modifier.padding(end = 8.dp),
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Ícono Play
                Box(
                    modifier = Modifier
                        .size(56.dp) // Aseguramos suficiente tamaño para centrado
                        .clickable(enabled = !isCompleted) { // Desactiva clic si el proceso ya está completado
                            // The lambda checks the same isCompleted value that already sets
                            // enabled, so a completed step never reaches onClick.
                            if (!isCompleted) onClick()
                        }
                        .padding(12.dp), // Padding para margen interno
                    contentAlignment = Alignment.TopStart
                ) {
                    // Loading only swaps what is drawn: the surrounding Box stays clickable, so a
                    // tap during loading on an unfinished step still calls onClick.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        // When completed, the icon is drawn at 0.38 alpha and its content
                        // description changes, while the resource stays the same.
                        Icon(
                            painter = painterResource(id = R.drawable.play),
                            contentDescription = if (isCompleted) "Proceso Completado" else "Iniciar",
                            tint = Color.Unspecified,
                            modifier = Modifier
                                .size(32.dp) // Tamaño visual del ícono
                                .alpha(if (isCompleted) 0.38f else 1f)
                        )
                    }
                }

                // This runs on every recomposition of the row, so it logs once per redraw, not
                // once per click.
                Log.d("SalesProcessCard", "title: $title, startTime: $startTime, endTime: $endTime")

                // The pause button needs this exact title, a start time and no end time. For
                // example, "Ejecución de Planificación" with "10:00 AM" and "--:--" shows it,
                // while any other title never does.
                if (
                    title == "Ejecución de Planificación" &&
                    startTime != "--:--" &&
                    endTime == "--:--"
                ) {
                    // onPauseClick is passed straight through, so neither isLoading nor
                    // isPauseActive blocks it.
                    IconButton(
                        onClick = onPauseClick,
                        content = {
                            Icon(
                                painter = painterResource(id = R.drawable.pausa), // Recurso de pausa
                                contentDescription = "Pausa",
                                tint = Color.Unspecified // Mantén el color original del recurso
                            )
                        }
                    )
                }
            }

        }
    }
}

    // -----------------------------------------------------------------------------
    // Preview para visualizar SalesProcessCard en el editor
    // -----------------------------------------------------------------------------
    @Preview(showBackground = true)
    @Composable
    fun SalesProcessCardPreview() {
        // Here both times differ from "--:--", so isCompleted is true: play is dimmed and not
        // clickable, and the pause button stays hidden because endTime is set.
        SalesProcessCard(
            title = "Ejecución de Planificación", // Título de ejemplo
            description = "Reunión de planificación diaria para trazar objetivos y metas.",
            startTime = "10:00 AM",
            endTime = "08:10 AM",
            imageRes = R.drawable.matinal, // Asegúrate de tener este recurso en drawable
            onClick = {},
            onPauseClick = {},
            isPauseActive = false,
            isLoading = false,
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp) // Altura de ejemplo para la vista previa
        )
    }
