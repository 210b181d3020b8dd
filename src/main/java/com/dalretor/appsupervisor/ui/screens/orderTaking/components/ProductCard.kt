/*
 * Renders one catalogue product (image, code and unit, stock and suggested price) next to a
 * quantity stepper. The card keeps no state of its own. quantity comes from the caller and every
 * change goes out through onQuantityChange, so the shown number only changes once the caller
 * recomposes with the new value.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.utils.AppUtils

/**
 * One product with its quantity: minus and plus step it by one (never below 0), the field takes a
 * typed number, and the trash icon (only with showRemoveButton) calls onRemoveClick.
 */
@Composable
fun ProductCard(
    product: Producto,
    quantity: Int,
    onQuantityChange: (Int) -> Unit,
    showRemoveButton: Boolean,
    onRemoveClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Coil's AsyncImage loads the product image URL. ContentScale.Fit keeps the whole
            // picture inside the 56dp square without cropping. A null contentDescription leaves it
            // out of accessibility announcements.
            AsyncImage(
                model = product.urlImagen,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                contentScale = ContentScale.Fit
            )
            // weight(1f) gives the text column whatever width the image and the stepper leave, so
            // long descriptions wrap instead of pushing the stepper off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = product.descripcionProducto,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    maxLines = 2
                )
                // Code and unit of measure share one grey line, joined by " - ".
                Text(
                    text = "${product.codigoProducto} - ${product.unidadMedidaProducto}",
                    color = Color(0xFF828282),
                    fontSize = 12.sp
                )
                // Stock goes through the money formatter without the symbol, so it shows in the
                // same number format as the prices.
                Text(
                    text = "Stock: ${AppUtils.formatToPeruvianSolesWithoutSymbol(product.stockDisponible)}",
                    color = Color(0xFF828282),
                    fontSize = 12.sp
                )
                Text(
                    text = AppUtils.formatToPeruvianSoles(product.precioSugerido),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // maxOf clamps the result. At quantity 0 the minus button still reports 0,
                    // never -1.
                    IconButton(
                        onClick = { onQuantityChange(maxOf(quantity - 1, 0)) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.minus),
                            contentDescription = "Decrease",
                            modifier = Modifier.size(20.dp),
                            tint = Color.Unspecified
                        )
                    }
                    // The field is controlled: its text is always quantity.toString(), so a
                    // keystroke only appears once the caller passes the new quantity back.
                    // Non-digits are dropped and at most six digits are kept, so the value stays
                    // within 999999 and fits an Int. Empty text becomes 0. Example: typing "12a3"
                    // reports 123, and clearing the field reports 0, which then shows as "0".
                    BasicTextField(
                        value = quantity.toString(),
                        onValueChange = { text ->
                            onQuantityChange(text.filter { it.isDigit() }.take(6).toIntOrNull() ?: 0)
                        },
                        modifier = Modifier
                            .width(44.dp)
                            .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(6.dp))
                            .padding(vertical = 6.dp),
                        singleLine = true,
                        textStyle = TextStyle(textAlign = TextAlign.Center, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // Plus has no upper limit, unlike the six-digit cap of the text field.
                    // Example: 999999 + 1 reports 1000000.
                    IconButton(
                        onClick = { onQuantityChange(quantity + 1) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.plus),
                            contentDescription = "Increase",
                            modifier = Modifier.size(20.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
                // Without showRemoveButton the stepper column holds only the minus, field and plus
                // row.
                if (showRemoveButton) {
                    IconButton(onClick = onRemoveClick, modifier = Modifier.size(32.dp)) {
                        // Unspecified tint keeps the drawable's own colors; this icon keeps default sizing,
                        // unlike the 20.dp steppers.
                        Icon(
                            painter = painterResource(R.drawable.trash),
                            contentDescription = "Remove from cart",
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }
    }
}
