package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.data.model.tracking.PauseReason

/** Picks a pause reason; onStartPause gets the chosen reason's id. */
@Composable
fun PauseReasonModal(
    options: List<PauseReason>,
    onStartPause: (String) -> Unit,
    onDismiss: () -> Unit,
    isLoading: Boolean
) {
    var selectedId by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Motivo de la pausa") },
        text = {
            Column {
                options.forEach { option ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .selectable(selected = selectedId == option.id, onClick = { selectedId = option.id }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selectedId == option.id, onClick = null)
                        Text(option.reason, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        },
        buttons = {
            CancelAcceptButtons(
                acceptText = "Iniciar pausa",
                isLoading = isLoading,
                onCancel = onDismiss,
                onAccept = { selectedId?.let(onStartPause) }
            )
        }
    )
}
