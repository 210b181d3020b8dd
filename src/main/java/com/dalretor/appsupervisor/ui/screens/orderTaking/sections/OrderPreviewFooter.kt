/*
 * Draws the bottom action row of an order preview and the dialog shown after an order is saved.
 * State stays with the caller: it passes isLoading and showSuccessDialog in and gets changes back
 * through onShowSuccessDialog and onErrorMessage. Pressing the process button hands the order to
 * OrderTackingViewModel.saveOrder, and its success callback raises the dialog flag. Confirming the
 * dialog then resets SharedViewModel and moves to the sellers route.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalretor.appsupervisor.data.model.supervisor.TomaPedido
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import java.math.BigDecimal

/**
 * Keeps no state of its own, so the dialog appears only if the caller stores the value sent to
 * onShowSuccessDialog and passes it back as showSuccessDialog.
 */
@Composable
fun OrderPreviewFooter(
    navController: NavController,
    pedido: TomaPedido?,
    total: BigDecimal,
    viewModel: OrderTackingViewModel,
    showSuccessDialog: Boolean,
    onShowSuccessDialog: (Boolean) -> Unit,
    onErrorMessage: (String) -> Unit,
    context: Context,
    isLoading: Boolean,
    sharedViewModel: SharedViewModel
) {
    val redButton = Color(0xFFDE3E61)
    val blueButton = Color(0xFF4C91EC)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top

    ) {
        // Returns to item selection with showAdded set to true in the route's query string.
        Button(onClick = { navController.navigate("itemsSelection?showAdded=true") },
            modifier = Modifier
                .weight(1f)
                .size(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = blueButton, contentColor = Color.White)
        ) {
            Text("ADICIONAR")
        }
        // A null pedido makes the click do nothing; while isLoading is true the button is
        // disabled, so taps cannot call saveOrder again until the caller clears the flag.
        Button(
            onClick = {
                pedido?.let { request ->
                    viewModel.saveOrder(
                        request = request,
                        context = context,
                        onSuccess = {  onShowSuccessDialog(true) },
                        onFailure = { msg -> onErrorMessage(msg) }
                    )
                }
            },
            modifier = Modifier
                .weight(1f)
                .size(48.dp),
            enabled = !isLoading,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = redButton, contentColor = Color.White)
        ) {
            // The spinner takes the label's place inside the same 48 dp button, so the row keeps
            // its layout during a save.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White
                )
            } else {
                Text("Procesar Pedido",  fontWeight = FontWeight.Normal)
            }
        }
    }
    // Dismissing outside the dialog only clears the flag and stays on this screen; only Aceptar
    // resets the shared view model and navigates.
    if (showSuccessDialog) {
        AlertDialog(
            onDismissRequest = { onShowSuccessDialog(false) },
            confirmButton = {
                TextButton(
                    onClick = {
                        sharedViewModel.resetToFirstVisit()
                        onShowSuccessDialog(false)
                        navController.navigate("sellers") {
                            // With inclusive set, entries are popped down to and including an
                            // existing sellers entry, so one new sellers screen ends up on top
                            // instead of a second copy stacked over this order flow.
                            popUpTo("sellers") { inclusive = true }
                        }
                    }
                ) {Text("Aceptar") }
            },
            title = { Text("Pedido generado") },
            text  = { Text("Se ha procesado el pedido exitosamente") }
        )
    }
}
