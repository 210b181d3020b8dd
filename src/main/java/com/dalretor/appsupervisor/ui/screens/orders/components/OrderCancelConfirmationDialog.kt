/*
 * Shows an alert dialog asking the user to confirm cancelling an order, with two equally wide
 * buttons in a row. The caller supplies isLoading. While it is true, back-press or outside-tap
 * dismissal and the confirm callback are ignored, and the confirm button shows a small white
 * spinner. Nothing here changes isLoading, so the caller decides when loading ends and the dialog
 * closes.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.ui.components.CustomButton

@Composable
fun OrderCancelConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isLoading: Boolean
) {
    // The dialog cannot be dismissed while the cancellation is in progress
    val onSafeDismissRequest = remember(isLoading, onDismiss) {
        { if (!isLoading) onDismiss() }
    }

    // This Material 2 overload takes a free-form buttons slot, and its onDismissRequest fires on
    // back press or a tap outside the dialog.
    AlertDialog(
        onDismissRequest = onSafeDismissRequest,
        buttons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Passes onDismiss unguarded, so this button still calls it while isLoading is
                // true.
                CustomButton(
                    onClick = onDismiss,
                    text = "Cancelar",
                    backgroundColor = Color(0xFF3E6DAC),
                    textSize = 14.sp,
                    minHeight = 40.dp,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )

                // Keying remember on isLoading rebuilds the lambda when loading starts; without
                // the key it would keep the first captured false and let repeated taps fire
                // onConfirm again.
                val onSafeConfirm = remember(isLoading, onConfirm) {
                    { if (!isLoading) onConfirm() }
                }

                // Like the first button it takes weight 1f, so the two split the row width evenly.
                CustomButton(
                    onClick = onSafeConfirm,
                    text = if (isLoading) "" else "Confirmar",
                    backgroundColor = Color(0xFF1A2440),
                    textSize = 14.sp,
                    minHeight = 40.dp,
                    modifier = Modifier.weight(1f)
                ) {
                    if (isLoading) {
                        CircularProgressIndicator(
                            color = Color.White,
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(16.dp)
                        )
                    } else {
                        Text("Confirmar", color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        },
        title = {
            Text("Cancelar pedido")
        },
        text = {
            Text("¿Está seguro de que desea cancelar este pedido?")
        }
    )
}
