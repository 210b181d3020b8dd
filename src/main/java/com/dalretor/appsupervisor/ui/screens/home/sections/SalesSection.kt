package com.dalretor.appsupervisor.ui.screens.home.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.response.VentasEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.home.components.SalesCard
import com.dalretor.appsupervisor.utils.AppUtils

/**
 * Sección de ventas
 * Muestra las ventas del supervisor
 * Incluye: venta actual y porcentaje de cumplimiento
 */
@Composable
fun SalesSection(
    salesStatsState: UiState<VentasEstadisticasResponse>,
    navController: NavController
) {
    // The outer Box provides the BoxScope that lets the error text below be centred with align.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only Success is clickable and navigates; Loading and any other state leave this Box
        // empty.
        when (salesStatsState) {
            // Estado de éxito con datos
            is UiState.Success -> {
                // Envolvemos el SalesCard con un clickable
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Navegar al detalle de ventas al hacer clic
                            navController.navigate("sales_detail")
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    SalesCard(
                        currentSales = AppUtils.formatToPeruvianSoles(salesStatsState.data.venta),
                        percentage = salesStatsState.data.porcentajeCumplimiento
                    )
                }
            }

            // Estado de error
            is UiState.Error -> {
                // Centred in the outer Box, which fills the width, so the message sits in the
                // section's middle.
                Text(
                    text = salesStatsState.message,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            }

            // Estado de carga
            is UiState.Loading -> {
            }

            // Estado inicial o no manejado específicamente
            else -> { /* No renderiza nada por defecto */ }
        }
    }
}
