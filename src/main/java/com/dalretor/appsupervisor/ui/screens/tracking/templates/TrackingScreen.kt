package com.dalretor.appsupervisor.ui.screens.tracking.templates

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.ui.screens.tracking.sections.TrackingContent
import com.dalretor.appsupervisor.ui.screens.tracking.sections.TrackingHeader
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModel
import com.dalretor.appsupervisor.utils.AppUtils

@Composable
fun TrackingScreen(
    trackingViewModel: TrackingViewModel,
    initialVendorCode: String?,
    initialMesaCode: String?
) {
    val vendedoresState = trackingViewModel.vendedoresState.collectAsState()
    val locations = trackingViewModel.locations.collectAsState()
    val groupedLocations = trackingViewModel.groupedLocations.collectAsState()
    val rutas = trackingViewModel.rutas.collectAsState()
    val customers = trackingViewModel.customers.collectAsState()
    val orders = trackingViewModel.orders.collectAsState()
    val noOrders = trackingViewModel.noOrders.collectAsState()
    val mesasState = trackingViewModel.mesasState.collectAsState()

    val isInitialSelectionProcessed = remember { mutableStateOf(false) }
    val isVendorSelected = remember { mutableStateOf(false) }
    // A null initial code becomes an empty selection.
    val selectedVendorCode = remember { mutableStateOf(initialVendorCode ?: "") }
    val selectedMesaCode = remember { mutableStateOf(initialMesaCode ?: "") }
    val isMesaLoaded = remember { mutableStateOf(false) }
    // Set when the user picks a mesa. Reloading the mesas also reports a mesa through the header:
    // none while they load, then the initial one. That is no pick.
    val isMesaPicked = remember { mutableStateOf(false) }
    val isLoadingTracking =
        trackingViewModel.isLoadingTracking.collectAsState() // Estado de carga global

    // Matched against the initial code, not the current selection. The header gets this as its
    // starting mesa.
    val mesa = (mesasState.value as? UiState.Success)?.data?.find {
        it.codigoMesa == initialMesaCode
    }

    // False while mesas are not yet loaded successfully, or when the selected code matches no
    // loaded mesa.
    val isMesaValid = (mesasState.value as? UiState.Success)?.data?.any {
        it.codigoMesa == selectedMesaCode.value
    } ?: false

// Maneja la selección de la mesa según el código inicial
    LaunchedEffect(mesasState.value) {
        val state = mesasState.value
        if (state is UiState.Success && !isInitialSelectionProcessed.value) {
            val mesa = state.data.find { it.codigoMesa == initialMesaCode }
            if (mesa != null) {
                selectedMesaCode.value = initialMesaCode!!
                trackingViewModel.fetchVendedoresPorSupervisor(initialMesaCode!!)
                isMesaLoaded.value = true
            }
            // Set even when the initial mesa code matches no mesa, so the initial codes are
            // applied on the first successful mesa load only and later reloads never override what
            // the user picked.
            isInitialSelectionProcessed.value = true // Marcar como procesado
        }
    }

// Maneja la selección del vendedor según el código inicial
    LaunchedEffect(vendedoresState.value) {
        val state = vendedoresState.value
        // Waits until the mesa step has run, so the initial vendor is looked up only in a vendor
        // list fetched after mesa handling. This re-runs on every new vendor state until the user
        // picks a mesa; after that the initial vendor is not chosen again.
        if (state is UiState.Success && isInitialSelectionProcessed.value && initialVendorCode != null &&
            !isMesaPicked.value) {
            val vendedor = state.data.find { it.codigoVendedor == initialVendorCode }
            if (vendedor != null) {
                trackingViewModel.fetchTrackingData(vendedor, AppUtils.getCurrentDate())
                selectedVendorCode.value = initialVendorCode

                isVendorSelected.value = true
            }
        }
    }

    // Runs once per entry into composition. Its result triggers the mesa effect above.
    LaunchedEffect(Unit) {
        trackingViewModel.loadMesas() // Garantiza que las mesas se carguen al entrar al composable
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Choosing a mesa clears the vendor selection and all tracking data before fetching
            // its vendors, so the content never shows the previous vendor's data.
            TrackingHeader(

                mesasState = mesasState.value,
                initialMesa = mesa,
                isMesaValid = isMesaValid,
                selectedMesaCode = selectedMesaCode.value,
                selectedVendorCode = selectedVendorCode.value,
                onMesaSelected = { newMesaCode ->
                    if (mesasState.value is UiState.Success && newMesaCode != initialMesaCode) isMesaPicked.value = true

                    selectedMesaCode.value = newMesaCode
                    selectedVendorCode.value = ""

                    // Inicia la carga y limpia datos previos
                    isVendorSelected.value = false
                    trackingViewModel.clearVendedores()
                    trackingViewModel.clearData()
                    trackingViewModel.fetchVendedoresPorSupervisor(newMesaCode)
                },
                onVendorSelected = { newSelectedVendorCode ->
                    val state = vendedoresState.value
                    if (state is UiState.Success) {
                        val vendedor =
                            state.data.firstOrNull { it.codigoVendedor == newSelectedVendorCode }
                        // A code missing from the loaded vendors is ignored. Selection and data
                        // stay as they were.
                        if (vendedor != null) {
                            trackingViewModel.fetchTrackingData(
                                vendedor, AppUtils.getCurrentDate()
                            )
                            isVendorSelected.value = true
                            selectedVendorCode.value = newSelectedVendorCode
                        }
                    }
                },
                vendedoresState = vendedoresState.value
            )

            TrackingContent(
                isVendorSelected = isVendorSelected.value,
                isLoadingTracking = isLoadingTracking.value,
                locations = locations.value,
                groupedLocations = groupedLocations.value,
                rutas = rutas.value,
                customers = customers.value,
                orders = orders.value,
                noOrders = noOrders.value
            )
        }
    }
}
