/*
 * Renders the full-width button that moves from general data to item selection. On click it checks
 * the current header with the required-field test from OrderTackingUtils. A complete header is
 * stored in the shared view model before navigating to the itemsSelection route. A null or
 * incomplete header only triggers the error callback.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.utils.OrderTackingUtils

@Composable
fun GeneralDataFooter(
    carritoHeader: CARRITOHEADER?,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    onErrorMessage: (String) -> Unit
) {
    Button(
        onClick = {

            if (carritoHeader != null && with(OrderTackingUtils) { carritoHeader.areRequiredFieldsFilled() }) {
                // Saving happens before navigate, so the header is already in the shared view
                // model when the itemsSelection route opens.
                sharedViewModel.saveCarritoHeader(carritoHeader)
                navController.navigate("itemsSelection")
            } else {
                // This branch neither saves nor navigates. The caller decides how to display the
                // message.
                onErrorMessage("Por favor, completa todos los campos obligatorios.")
            }
        },
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(top = 10.dp),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF4C91EC),
            contentColor = Color.White
        )
    ) {
        Text("Siguiente")
    }
}
