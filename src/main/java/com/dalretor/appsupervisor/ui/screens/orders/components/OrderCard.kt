/*
 * Stateless card for one order in the tray. The expansion flag and the detail state come from the
 * caller, and the card only reports taps and long presses. The header shows the number, status,
 * arrow, customer, seller, address, date with payment terms, and total. The expanded part renders
 * detalles according to its UiState.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.DetallePedido
import com.dalretor.appsupervisor.utils.AppUtils
import java.math.BigDecimal

/**
 * One order of the tray. A tap toggles the detail lines (detalles, loaded by the caller on
 * expand); a long press hands the order to onLongClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OrderCard(
    numeroPedido: String,
    condicionPago: String,
    estado: String,
    clienteNombre: String,
    vendedorNombre: String,
    direccionDespacho: String,
    fechaPedido: String,
    pedidoTotal: BigDecimal,
    detalles: UiState<List<DetallePedido>>?,
    isExpanded: Boolean,
    onExpandChange: (Boolean) -> Unit,
    onLongClick: () -> Unit
) {
    // combinedClickable comes before padding, so the whole bordered area, padding included, takes
    // taps. A tap reports the negated flag; the card never flips itself.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(10.dp))
            .combinedClickable(
                onClick = { onExpandChange(!isExpanded) },
                onLongClick = onLongClick
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = numeroPedido,
                modifier = Modifier.weight(1f),
                color = Color(0xFF4F52FF),
                fontWeight = FontWeight.SemiBold
            )
            Text(text = estado, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // The arrow follows the isExpanded passed in, so it only turns once the caller updates
            // that flag.
            Icon(
                imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = Color.Gray
            )
        }
        // Customer and seller names go through capitalizeWords; the address is shown as given.
        Text(text = AppUtils.capitalizeWords(clienteNombre), fontSize = 14.sp)
        Text(text = "Vendedor: ${AppUtils.capitalizeWords(vendedorNombre)}", fontSize = 12.sp, color = Color.Gray)
        Text(text = direccionDespacho, fontSize = 12.sp, color = Color.Gray)
        Row {
            // Date and payment terms share one grey line joined by a middle dot, and the bold
            // total sits at the right.
            Text(text = "$fechaPedido · $condicionPago", modifier = Modifier.weight(1f), fontSize = 12.sp, color = Color.Gray)
            Text(text = "Total: ${AppUtils.formatToPeruvianSoles(pedidoTotal)}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }

        if (isExpanded) {
            Spacer(modifier = Modifier.height(8.dp))
            Divider(color = Color(0xFFDADADA))
            // Success lists each line as quantity x product description with its total, Error
            // shows the message in the theme's error colour, and any other value, null included,
            // shows a small centred spinner. A Success with an empty list shows nothing under the
            // divider.
            when (detalles) {
                is UiState.Success -> detalles.data.forEach { detalle ->
                    Row(modifier = Modifier.padding(top = 6.dp)) {
                        Text(
                            text = "${detalle.cantidad} x ${detalle.producto.descripcionProducto}",
                            modifier = Modifier.weight(1f),
                            fontSize = 13.sp
                        )
                        Text(text = AppUtils.formatToPeruvianSoles(detalle.importeTotal), fontSize = 13.sp)
                    }
                }
                is UiState.Error -> Text(
                    text = detalles.message,
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp
                )
                else -> CircularProgressIndicator(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .size(20.dp)
                        .align(Alignment.CenterHorizontally),
                    strokeWidth = 2.dp
                )
            }
        }
    }
}
