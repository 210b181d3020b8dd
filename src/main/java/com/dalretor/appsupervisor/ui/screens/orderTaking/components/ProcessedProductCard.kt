/*
 * Renders one priced detail line as a clickable white card. The card does no arithmetic: every
 * amount is shown as passed in, through the AppUtils formatters, and a tap goes straight to
 * onClick.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.utils.AppUtils

import java.math.BigDecimal

/**
 * One line of the priced order: the product, its quantity and suggested price, the volume
 * discount the server applied and the line total. A bonus line (isBonified 1) is marked as such.
 */
@Composable
fun ProcessedProductCard(
    sku: String,
    description: String,
    quantity: Int,
    appliedDiscount: BigDecimal,
    totalCost: BigDecimal,
    isBonified: Int,
    suggestedPrice: BigDecimal,
    discountPercent: BigDecimal,
    onClick: () -> Unit
) {
    // The border uses the same 10dp rounded shape as the card, so the outline follows the card's
    // corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // maxLines = 2 cuts a long code-plus-description text after its second line.
            Text(text = "$sku - $description", fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2)
            // Only the value 1 marks a bonus line. Every other integer, 0 included, shows no
            // label.
            if (isBonified == 1) {
                Text(text = "Bonificación", color = Color(0xFF2E9E5B), fontSize = 12.sp)
            }
            // SpaceBetween pushes the quantity to the left edge and the suggested price to the
            // right edge.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(text = "Cantidad: $quantity", fontSize = 12.sp)
                Text(text = "P. sugerido: ${AppUtils.formatToPeruvianSoles(suggestedPrice)}", fontSize = 12.sp)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The percentage uses the formatter without the currency symbol and gets a literal
                // % after it, while the amount keeps the symbol. The two values are shown side by
                // side, and neither is computed from the other here.
                Text(
                    text = "Dscto. (${AppUtils.formatToPeruvianSolesWithoutSymbol(discountPercent)}%): " +
                        AppUtils.formatToPeruvianSoles(appliedDiscount),
                    color = Color(0xFFDE3E61),
                    fontSize = 12.sp
                )
                // The line total sits bold at the right end of the discount row.
                Text(
                    text = AppUtils.formatToPeruvianSoles(totalCost),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
            }
        }
    }
}
