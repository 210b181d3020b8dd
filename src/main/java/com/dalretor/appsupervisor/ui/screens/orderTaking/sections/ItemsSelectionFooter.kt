/*
 * Stateless footer that shows the count and subtotal it is given and drives the step from items to
 * preview through OrderTackingViewModel. On Continuar it checks the cart header and the
 * quantities, builds a CARRITO and passes it to sendCarritoToBackend, whose callbacks choose
 * between navigation and onError. The loading flag disables the button and swaps its label for a
 * spinner, so taps during a request are ignored.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITO
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.hasAtLeastOneProductWithQuantity
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.utils.AppUtils

import java.math.BigDecimal

/**
 * Subtotal of the added products and the button that sends the cart to be priced. Before the cart
 * is built the list switches to the added products, so createCarritoDetalle finds every product
 * that has a quantity; on success the preview opens.
 */
@Composable
fun ItemsSelectionFooter(
    loading: Boolean,
    subTotal: BigDecimal,
    showAddedOnly: MutableState<Boolean>,
    addedProductsList: List<Producto>,
    navController: NavController,
    carritoState: CARRITOHEADER?,
    orderTackingViewModel: OrderTackingViewModel,
    onError: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The count is the number of entries in addedProductsList, not the sum of their
            // quantities.
            Text(text = "Artículos: ${addedProductsList.size}", fontSize = 14.sp)
            Text(
                text = "Subtotal: ${AppUtils.formatToPeruvianSoles(subTotal)}",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        }
        // A missing cart header and a cart without any quantity both get the same message.
        // hasAtLeastOneProductWithQuantity is an extension imported from the templates package.
        Button(
            onClick = {
                if (carritoState == null || !orderTackingViewModel.hasAtLeastOneProductWithQuantity()) {
                    onError("Agregue al menos un artículo con cantidad.")
                } else {
                    // showAddedOnly is the caller's state and nothing here sets it back, so the
                    // list stays filtered to added products even when the request later fails.
                    showAddedOnly.value = true
                    orderTackingViewModel.showAddedProducts()
                    // The detail is built from the view model's list only after showAddedProducts
                    // has run on the line above. Swapping these two lines changes which products
                    // createCarritoDetalle sees.
                    val carrito = CARRITO(carritoState, orderTackingViewModel.createCarritoDetalle())
                    // On success the orderPreview route is pushed. A failure message goes
                    // unchanged to the same onError used for the validation message.
                    orderTackingViewModel.sendCarritoToBackend(
                        carrito,
                        onSuccess = { navController.navigate("orderPreview") },
                        onFailure = onError
                    )
                }
            },
            enabled = !loading,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4C91EC), contentColor = Color.White)
        ) {
            // While loading, the button keeps its 56dp height and shows a 24dp white spinner in
            // place of the text.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
            } else {
                Text("Continuar")
            }
        }
    }
}
