package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.data.model.tracking.PauseReason
import com.dalretor.appsupervisor.ui.components.CustomButton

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
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.End
            ) {
                CustomButton(
                    text = "Cancelar",
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    backgroundColor = Color(0xFF3E6DAC),
                    textSize = 14.sp,
                    minHeight = 40.dp
                )
                CustomButton(
                    text = "Iniciar pausa",
                    onClick = { selectedId?.let { if (!isLoading) onStartPause(it) } },
                    modifier = Modifier.weight(1f),
                    textSize = 14.sp,
                    minHeight = 40.dp,
                    content = {
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Text("Iniciar pausa", color = Color.White, fontSize = 14.sp)
                        }
                    }
                )
            }
        }
    )
}
