package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.ui.components.CustomButton

/** Asks before the running Ejecución de Planificación is ended. */
@Composable
fun EndPlanningConfirmationModal(
    onAccept: () -> Unit,
    onCancel: () -> Unit,
    isLoading: Boolean
) {
    AlertDialog(
        onDismissRequest = { if (!isLoading) onCancel() },
        title = { Text("Finalizar planificación") },
        text = { Text("¿Desea finalizar la Ejecución de Planificación?") },
        buttons = {
            CancelAcceptButtons(acceptText = "Aceptar", isLoading = isLoading, onCancel = onCancel, onAccept = onAccept)
        }
    )
}

/**
 * The Cancelar / accept row of the sales-process modals. While isLoading, the accept button shows a
 * spinner and ignores presses.
 */
@Composable
internal fun CancelAcceptButtons(acceptText: String, isLoading: Boolean, onCancel: () -> Unit, onAccept: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.End
    ) {
        CustomButton(
            text = "Cancelar",
            onClick = onCancel,
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            backgroundColor = Color(0xFF3E6DAC),
            textSize = 14.sp,
            minHeight = 40.dp
        )
        CustomButton(
            text = acceptText,
            onClick = { if (!isLoading) onAccept() },
            modifier = Modifier.weight(1f),
            textSize = 14.sp,
            minHeight = 40.dp,
            content = {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(acceptText, color = Color.White, fontSize = 14.sp)
                }
            }
        )
    }
}
