/*
 * Draws the bold title row of the supplier table, one fixed-width cell per column with 4dp gaps
 * between them. Its widths repeat SupplierRow's cell for cell (12dp, then 90dp, then four 70dp
 * cells, plus five 4dp gaps, 402dp in all), so each title sits above its data column. Changing a
 * width or gap here without doing the same in SupplierRow shifts the columns apart.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Takes no parameters; every title is a fixed string styled from MaterialTheme's bodyMedium in
 * bold.
 */
@Composable
fun SupplierHeader() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // This empty 12dp square fills the slot where SupplierRow draws its colored status circle,
        // keeping the supplier title aligned with the names below.
        Spacer(modifier = Modifier.size(12.dp)) // Espacio para círculo de color
        Spacer(modifier = Modifier.width(4.dp))

        // The supplier title gets the same 90dp width as the name cell and is clipped to one line
        // with an ellipsis, so a larger font cannot push the other titles to the right.
        Text(
            text = "Proveedor",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(90.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Each numeric title is centered in 70dp, the width of its matching value cell, so the
        // header and the values share a center line.
        Text(
            text = "Cuota",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )

        // The gaps must match SupplierRow in count and size; one gap more or less here moves every
        // later title 4dp away from its column.
        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = "Venta",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = "Porcentaje",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = "Cobertura",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )
    }
}
