/*
 * Lays out the priced order preview: a centred spinner while pedido is null, then a lazy list of
 * detail cards followed by a totals block. The detail cards come from OrderPreviewItemContent,
 * which builds an item composable from the detail lines and the product list.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.TomaPedido
import com.dalretor.appsupervisor.utils.AppUtils

import java.math.BigDecimal

/**
 * The cart as priced by the server: one OrderPreviewItemContent card per detail line, then the
 * server's totals and the total to pay (order plus freight). A spinner shows until pedido arrives.
 */
@Composable
fun OrderPreviewContent(
    pedido: TomaPedido?,
    products: List<Producto>,
    total: BigDecimal,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.TopStart) {
        if (pedido == null) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else {
            // A null detail list counts as empty, so only the totals block is shown.
            val details = pedido.detallePedido ?: emptyList()
            // remember is keyed on both lists. The item builder is rebuilt only when details or
            // products change, and other recompositions reuse it.
            val itemContent = remember(details, products) { OrderPreviewItemContent(details, products) }
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // The item count comes from details, so the builder is called with each index of
                // details and the LazyItemScope as receiver.
                items(details.size) { index -> itemContent(this, index) }
                item {
                    Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        // Each server total may be null; TotalRow prints a null as zero.
                        TotalRow("Descuentos", pedido.totalDescuento)
                        TotalRow("IGV", pedido.totalIgv)
                        TotalRow("Percepción", pedido.totalPercepcion)
                        TotalRow("Flete", pedido.totalFlete)
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                        // The bold Total row shows the caller's total, not a field of pedido. The
                        // divider above separates it from the server's component totals.
                        TotalRow("Total", total, bold = true)
                    }
                }
            }
        }
    }
}

/**
 * Shows the label on the left and the formatted amount on the right. A null amount is shown as
 * BigDecimal.ZERO, and bold applies to both texts.
 */
@Composable
private fun TotalRow(label: String, amount: BigDecimal?, bold: Boolean = false) {
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, fontWeight = weight, fontSize = 14.sp)
        Text(text = AppUtils.formatToPeruvianSoles(amount ?: BigDecimal.ZERO), fontWeight = weight, fontSize = 14.sp)
    }
}
