/*
 * Shows one supervisor's sales statistics as a vertical scrolling list. Every value comes from a
 * single DetalleEstadisticaVentaResponse: first the day counts, then a clients row that passes on
 * a by-supplier click, then titled cards for sales effectiveness and bounce effectiveness. The
 * composable keeps no state, so the caller owns both the data and the click handler. A preview
 * builds a sample response with fixed values.
 */
package com.dalretor.appsupervisor.ui.screens.home.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.data.model.supervisor.response.DetalleEstadisticaVentaResponse
import com.dalretor.appsupervisor.ui.screens.home.components.BouncesCard
import com.dalretor.appsupervisor.ui.screens.home.components.ClientsAndSupplierDetailRow
import com.dalretor.appsupervisor.ui.screens.home.components.DaysInfoCard
import com.dalretor.appsupervisor.ui.screens.home.components.SalesProgressCard

import java.math.BigDecimal

/**
 * Pantalla de Detalle del Supervisor (Ventas).
 */
@Composable
fun SalesDetailContent(
    detailData: DetalleEstadisticaVentaResponse,
    onDetailBySupplierClick: () -> Unit
) {
    // The same 16dp is used for the outer padding and for the gap between items, so a section
    // title sits as far from its card as one card sits from the next.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // --- 1. Días ---
        item {
            // The three day counts are passed through unchanged and nothing is derived here.
            DaysInfoCard(
                totalDiasCiclo = detailData.diasTotales,
                diasTranscurridos = detailData.diasAvance,
                diasRestantes = detailData.diasRestantes
            )
        }
        // --- 2. Clientes ---
        item {
            // The click callback is handed down untouched, so the caller alone decides what the
            // by-supplier detail does.
            ClientsAndSupplierDetailRow(
                clientesSupervisor = detailData.cantidadClientes,
                onDetailBySupplierClick = onDetailBySupplierClick
            )
        }
        // --- 3. Efectividad Ventas ---
        item {
            Text(
                text = "Efectividad Ventas",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
        }

        item {
            // The percentage comes from porcentajeCumplimiento, and the four amounts are forwarded
            // as they are.
            SalesProgressCard(
                porcentajeEfectividadVentas = detailData.porcentajeCumplimiento,
                cuota = detailData.cuota,
                venta = detailData.venta,
                proyeccion = detailData.proyeccion,
                necesidad = detailData.necesidad
            )
        }

        // --- 4. Efectividad Rebotes ---
        item {
            Text(
                text = "Efectividad Rebotes",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
        }

        item {
            // This card gets ventaTotal, not the venta field used by the sales card, together with
            // rebotes.
            BouncesCard(
                porcentajeEfectividadRebotes = detailData.porcentajeCumplimientoRebotes,
                ventaTotal = detailData.ventaTotal,
                montoRebotes = detailData.rebotes
            )
        }

    }
}


// --- Preview ---
@Preview(showBackground = true)
@Composable
fun SalesDetailContentPreview() {
    // The response is built with positional arguments, so each value's meaning follows the
    // constructor's parameter order, and reordering those parameters would silently shift the
    // preview data.
    SalesDetailContent(
        detailData = DetalleEstadisticaVentaResponse(
            // Valores de prueba
            30,
            15,
            15,
            BigDecimal(1000000.0),
            BigDecimal(1000000.0),
            BigDecimal(1000000.0),
            BigDecimal(50.0),
            BigDecimal(1000000.0),
            100,
            BigDecimal(1000000.0),
            BigDecimal(1000000.0),
            BigDecimal(100.0)
        ),
        onDetailBySupplierClick = {}
    )
}
