/*
 * Shows a panel with the selected order's identifier and one "Anular Pedido" action, and asks for
 * confirmation before cancelling. Tapping the action row sets local state that brings up
 * OrderCancelConfirmationDialog. Confirming calls viewModel.cancelOrder, and its onComplete
 * callback both hides the dialog and calls onDismiss, so the whole menu closes only once the view
 * model reports completion. While the view model's isLoading flow is true, the dialog ignores
 * dismiss requests, and the flag is also passed on for the dialog to use.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel

@Composable
fun OrderOptionMenu(
    selectedOrder: String,
    onDismiss: () -> Unit,
    viewModel: OrdersViewModel
) {
    // Held with remember, so the flag lasts across recompositions but returns to false if this
    // menu leaves composition.
    var showConfirmDialog by remember { mutableStateOf(false) }
    // Collecting the StateFlow recomposes this menu whenever loading changes, so the dialog gets
    // the current flag.
    val isLoading by viewModel.isLoading.collectAsState()

    // The dialog is emitted before the Surface but depends only on the flag, so it appears over
    // the panel whenever the flag is true.
    if (showConfirmDialog) {
        OrderCancelConfirmationDialog(
            onConfirm = {
                viewModel.cancelOrder(
                    numeroPedido = selectedOrder,
                    onComplete = {
                        showConfirmDialog = false
                        onDismiss()
                    }
                )
            },
            onDismiss = {
                if (!isLoading) {
                    // Skipped while loading, so tapping outside or pressing back cannot hide the
                    // dialog while cancelOrder is still running.
                    showConfirmDialog = false
                }
            },
            isLoading = isLoading
        )
    }

    // Only the two top corners are rounded (30 dp); the bottom corners stay square.
    val shape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = Color.White
    ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp)) {
            // The same selectedOrder string is passed to cancelOrder as numeroPedido.
            Text(
                text = selectedOrder,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                color = Color(0xFF4F52FF),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Inside the centered Box, a width of 0.9f leaves a 5% gap on each side of the
                // line.
                Divider(
                    modifier = Modifier.fillMaxWidth(0.9f),
                    color = Color.Black,
                    thickness = 1.dp
                )
            }

            // clickable comes before padding, so the whole padded row, not just the icon and text,
            // accepts the tap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showConfirmDialog = true }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Color.Unspecified draws the drawable in its own colors. The description is null
                // because the Text next to it already names the action.
                Icon(
                    painter = painterResource(id = R.drawable.cancel_order),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = "Anular Pedido",
                    color = Color.Black,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
