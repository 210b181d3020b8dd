/*
 * Hosts the general-data step of order taking: a scaffold with a header, a content section, a
 * footer, snackbar error display and back navigation. On first entry it clears the form, customer
 * and product data in both view models and marks the visit. On later entries it restores the saved
 * cart header from the shared view model. The content section reports cart header changes through
 * a callback into local state. The footer receives that header, plus an error callback that feeds
 * the snackbar effect.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.templates

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.GeneralDataContent
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.GeneralDataFooter
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.GeneralDataHeader
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel

@Composable
fun GeneralDataScreen(
    viewModel: OrderTackingViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController
) {
    val selectedSeller by sharedViewModel.selectedSeller.observeAsState()
    val savedCarritoHeader by sharedViewModel.carritoHeader.observeAsState()
    val isFirstVisit by sharedViewModel.isFirstVisit.collectAsState()

    // Local copy seeded from the LiveData value at first composition; remember does not re-read
    // savedCarritoHeader afterwards, so only the effect below and the content callback change it.
    var carritoHeader by remember { mutableStateOf(savedCarritoHeader) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scaffoldState = rememberScaffoldState()

    // Resetting the visit flag before leaving means the next entry clears the data again; popUpTo
    // "sellers" inclusive drops the existing sellers entry so the stack keeps a single copy of it.
    BackHandler {
        sharedViewModel.resetToFirstVisit() // Resetear el estado
        navController.navigate("sellers") {
            popUpTo("sellers") { inclusive = true }
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, using isFirstVisit
    // as collected at that moment; setVisited runs last so that coming back from later steps keeps
    // the entered data.
    LaunchedEffect(Unit) {
        if (isFirstVisit) {
            Log.d("GeneralDataScreen", "Primera visita - Limpiando datos")
            sharedViewModel.clearFormData()
            viewModel.clearCustomerData()
            viewModel.clearAllProductData()
            carritoHeader = null
            sharedViewModel.setVisited()
        } else {
            Log.d("GeneralDataScreen", "No es primera visita - Manteniendo datos")
            carritoHeader = savedCarritoHeader
        }
    }

    // Efecto para mostrar mensajes de error en el Snackbar
    LaunchedEffect(errorMessage) {
        errorMessage?.let { message ->
            scaffoldState.snackbarHostState.showSnackbar(message)
            // showSnackbar suspends until the snackbar is dismissed; resetting to null afterwards
            // changes the key, so the same message can trigger the effect again, and the rerun
            // with null does nothing.
            errorMessage = null // Resetear después de mostrar
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { hostState -> SnackbarHost(hostState) }
    ) { paddingValues ->
        Surface(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                GeneralDataHeader(navController, sharedViewModel)

                // weight(1f) gives the content all space left between header and footer, which
                // SpaceBetween keeps at the edges.
                GeneralDataContent(
                    selectedSeller = selectedSeller,
                    viewModel = viewModel,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    onCarritoHeaderUpdate = { carritoHeader = it },
                    modifier = Modifier.weight(1f)
                )

                GeneralDataFooter(
                    carritoHeader = carritoHeader,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    onErrorMessage = { errorMessage = it }
                )
            }
        }
    }
}
