/*
 * Renders one supplier's sales statistics as a table row aligned under SupplierHeader: a
 * status-colored dot, the name, quota, sales, compliance percentage and coverage count. The caller
 * passes one DetalleEstadisticaVentaProveedor per row, and the Composable only reads it, holding
 * no state of its own. Cell widths and 4dp gaps must stay equal to the header's so the values line
 * up under their titles.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.data.model.supervisor.response.DetalleEstadisticaVentaProveedor
import com.dalretor.appsupervisor.utils.AppUtils

@Composable
fun SupplierRow(proveedor: DetalleEstadisticaVentaProveedor) {
    // The semaforizacion string picks a color only on an exact uppercase match; any other value,
    // such as "verde" in lowercase, falls to the else branch and shows gray.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Indicador de color por semaforización
        val indicatorColor = when (proveedor.semaforizacion) {
            "AMARILLO" -> Color(0xFFFFC107)
            "VERDE" -> Color(0xFF4CAF50)
            "ROJO" -> Color(0xFFF44336)
            else -> Color.Gray
        }

        // A 12dp circle painted with that color fills the slot the header leaves empty.
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(indicatorColor, CircleShape)
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Long names are cut to one line with an ellipsis inside 90dp, so they never widen the row
        // and shift the numeric columns.
        Text(
            text = proveedor.descripcionProveedorCategoria,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .width(90.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // Quota and sales both pass through AppUtils.formatToPeruvianSolesWithoutSymbol and are
        // centered in 70dp, matching the Cuota and Venta titles.
        Spacer(modifier = Modifier.width(4.dp))

        // Cuota en soles
        Text(
            text = AppUtils.formatToPeruvianSolesWithoutSymbol(proveedor.cuota),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Venta en soles
        Text(
            text = AppUtils.formatToPeruvianSolesWithoutSymbol(proveedor.venta),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )

        // toInt truncates toward zero instead of rounding, so a compliance of 87.9 shows as "87%"
        // and 99.99 shows as "99%".
        Spacer(modifier = Modifier.width(4.dp))

        // Porcentaje de cumplimiento
        Text(
            text = "${proveedor.porcentajeCumplimiento.toInt()}%",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )
        // The safe call plus the elvis operator shows "0" when coberturasCliente is null, so the
        // cell never prints the word null.
        Spacer(modifier = Modifier.width(4.dp))

        // Coberturas
        Text(
            text = proveedor.coberturasCliente?.toString() ?: "0",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(70.dp)
        )
    }
}
