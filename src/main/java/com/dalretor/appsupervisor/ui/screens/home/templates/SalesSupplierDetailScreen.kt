package com.dalretor.appsupervisor.ui.screens.home.templates

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.ui.screens.home.components.LinearityCard
import com.dalretor.appsupervisor.ui.screens.home.components.SupplierHeader
import com.dalretor.appsupervisor.ui.screens.home.components.SupplierRow
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel

/**
 * Detalle de ventas por proveedor (ruta sales_supplier_detail). SalesDetailScreen ya pidió
 * fetchSaleStatisticsBySupplier con sus filtros antes de navegar; aquí solo se muestra el resultado:
 * la linealidad y la tabla de proveedores, que se desplaza en horizontal porque sus columnas tienen
 * ancho fijo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesSupplierDetailScreen(homeViewModel: HomeViewModel, navController: NavController) {
    val supplierState = homeViewModel.supplierSalesStats.collectAsState().value

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = {
                Text(
                    text = "Detalle por proveedor",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
            },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = Color.Black)
        )

        when (supplierState) {
            is UiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            is UiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = supplierState.message, color = MaterialTheme.colorScheme.error)
            }

            is UiState.Success -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item { LinearityCard(linealidad = supplierState.data.linealidad.toFloat()) }
                item {
                    Column(Modifier.horizontalScroll(rememberScrollState())) {
                        SupplierHeader()
                        supplierState.data.detalleEstadisticaVentaProveedores.forEach { SupplierRow(it) }
                    }
                }
            }
        }
    }
}
