/*
 * Shows sales statistics in detail for a given seller or, when no seller response is passed, for
 * the supervisor, with period, table and channel filters that trigger new fetches on
 * HomeViewModel. The screen collects five StateFlows from the view model and keeps the chosen
 * filters in remembered local state. It asks the view model to load the filter lists once on
 * entry. When the period list arrives, the second period becomes the default and the first detail
 * fetch runs, and from then on any filter change fetches again. The detail state then selects a
 * spinner, an error text or the content section, whose supplier action fetches by supplier and
 * then navigates.
 */
package com.dalretor.appsupervisor.ui.screens.home.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Canal
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.components.CustomFilterIcon
import com.dalretor.appsupervisor.ui.screens.home.sections.SalesDetailContent
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.utils.AppUtils

/**
 * When response is given, the table and channel are fixed to that seller's values and their filter
 * chips are disabled. When it is null, all three filters can be changed freely.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesDetailScreen(
    homeViewModel: HomeViewModel,
    navController: NavController,
    response: VendedorEstadisticasResponse? = null,
) {
    // Reading .value during composition makes every emission of these flows recompose the screen,
    // which is how loaded filter lists and fetch results reach the UI.
    val salesDetailState = homeViewModel.salesDetailStats.collectAsState().value
    val periodosState = homeViewModel.periodosState.collectAsState().value
    val mesasState = homeViewModel.mesasState.collectAsState().value
    val canalesState = homeViewModel.canalesState.collectAsState().value
    val supervisorName = homeViewModel.supervisorName.collectAsState().value

    // Define state variables for each filter
    var selectedPeriodo by remember { mutableStateOf<String?>(null) }
    var selectedMesa by remember { mutableStateOf<Mesa?>(null) }
    var selectedCanal by remember { mutableStateOf<Canal?>(null) }
    // Because it is remembered, it survives recomposition but starts over as false each time the
    // screen enters composition again.
    var hasSetDefaultPeriod by remember { mutableStateOf(false) }

    // Use response name if available, otherwise use supervisor name
    val displayName = if (response != null) {
        response.nombreUsuario
    } else {
        supervisorName
    }

    // Preselecccion del valor de la mesa y canal recibido como parametros.
    LaunchedEffect(response) {
        // A null response leaves table and channel unset, so fetches then go out without those two
        // filters.
        if (response != null) {
            selectedMesa = response.mesa
            selectedCanal = response.canal
        }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so the filter lists are requested once each time the screen enters
        // composition, not on every recomposition.
        homeViewModel.loadAllFilters()
    }

    // Preselección del segundo periodo
    LaunchedEffect(periodosState) {
        // The second entry of the period list is the default; a shorter list starts with no
        // period. The flag makes this run only once, so later reloads of the list never override
        // the user's pick. This effect also does the first detail fetch with the filters current
        // at that moment.
        if (periodosState is UiState.Success && !hasSetDefaultPeriod) {
            // With periods [A, B, C] this picks B. With only [A], getOrNull(1) returns null, and
            // the fetch goes out with no period.
            selectedPeriodo = periodosState.data.getOrNull(1)
            hasSetDefaultPeriod = true
            homeViewModel.fetchSaleStatisticsDetail(response, selectedPeriodo, selectedMesa?.codigoMesa, selectedCanal?.codigoCanal)
        }
    }

    LaunchedEffect(selectedPeriodo, selectedMesa, selectedCanal) {
        // Until the default period is set, this effect does nothing, which leaves the first fetch
        // to the period effect. Afterwards it also skips the fetch when period, table and channel
        // are all null.
        if (hasSetDefaultPeriod && (selectedPeriodo != null || selectedMesa != null || selectedCanal != null)) {
            homeViewModel.fetchSaleStatisticsDetail(response, selectedPeriodo, selectedMesa?.codigoMesa, selectedCanal?.codigoCanal)
        }
    }

    // This label comes from the list itself, not from selectedPeriodo, so it only sets where the
    // period chip starts. With fewer than two periods, the chip starts with nothing selected.
    val selectedPeriodoLabel = if (periodosState is UiState.Success && periodosState.data.size >= 2) {
        periodosState.data[1]
    } else {
        null
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar
        TopAppBar(
            title = {
                Text(
                    text = "Ventas - ${AppUtils.capitalizeWords(displayName)}",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
            },
            navigationIcon = {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = null
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White,
                titleContentColor = Color.Black
            )
        )

        // Filtros
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // "Todos" clears the period, so the fetch then carries none.
            CustomFilterIcon(
                filterText = "Periodo",
                itemsState = periodosState,
                selectedItemLabel = { it },
                onItemSelected = { selectedPeriodo = it },
                initialSelectedItem = selectedPeriodoLabel,
                modifier = Modifier.weight(0.6f)
            )

            // Starts on the table of the passed seller and stays locked while a seller is given,
            // so fetches keep using that seller's table.
            CustomFilterIcon(
                filterText = "Mesas",
                itemsState = mesasState,
                selectedItemLabel = { it.descripcionMesa },
                onItemSelected = { selectedMesa = it },
                initialSelectedItem = response?.mesa,
                modifier = Modifier.weight(1.2f),
                enabled = response == null
            )

            // Behaves like the table chip: it starts on the seller's channel and is locked while
            // response is non-null.
            CustomFilterIcon(
                filterText = "Canales",
                itemsState = canalesState,
                selectedItemLabel = { it.descripcionCanal },
                onItemSelected = { selectedCanal = it },
                initialSelectedItem = response?.canal,
                modifier = Modifier.weight(1.2f),
                enabled = response == null
            )
        }

        // Loading and Error take up all the space below the filter row. Any other state draws
        // nothing there.
        when (salesDetailState) {
            is UiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            is UiState.Error -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = salesDetailState.message,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            is UiState.Success -> {
                // The supplier action passes along the filters currently selected and starts the
                // supplier fetch on the shared view model before it navigates to the supplier
                // route.
                SalesDetailContent(
                    detailData = salesDetailState.data,
                    onDetailBySupplierClick = {
                        homeViewModel.fetchSaleStatisticsBySupplier(response, selectedPeriodo, selectedMesa?.codigoMesa, selectedCanal?.codigoCanal)
                        navController.navigate("sales_supplier_detail")
                    }
                )
            }

            else -> {}
        }
    }
}
