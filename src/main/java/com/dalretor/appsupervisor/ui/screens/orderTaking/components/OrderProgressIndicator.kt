/*
 * Draws three equal bars with labels that show how far the order flow has got, coloured by
 * comparing each list index with currentStep; the step-0 header passes 0 and the preview header
 * passes 2.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The three steps of taking an order, counted from 0 (general data, items, preview). Steps up to
 * currentStep are shown blue.
 */
@Composable
fun OrderProgressIndicator(currentStep: Int) {
    // The list order sets the step indices. A currentStep above 2 turns all three bars blue and a
    // negative one turns none blue. Example: currentStep 1 gives blue bars 0 and 1 and a grey bar
    // 2.
    val steps = listOf("Datos generales", "Artículos", "Resumen")
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        steps.forEachIndexed { index, label ->
            val color = if (index <= currentStep) Color(0xFF4C91EC) else Color(0xFFE0E0E0)
            // weight(1f) gives each of the three columns an equal share of what is left of the row
            // after the two 8dp gaps.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(color, RoundedCornerShape(3.dp))
                )
                // Only the label at exactly currentStep is black and bold. Earlier steps keep a
                // grey label even though their bar is blue.
                Text(
                    text = label,
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (index == currentStep) Color.Black else Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = if (index == currentStep) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
