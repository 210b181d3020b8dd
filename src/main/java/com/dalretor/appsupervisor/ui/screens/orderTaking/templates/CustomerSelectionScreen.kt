/*
 * Joins OrderTackingViewModel's customer list with the seller held in SharedViewModel. The search
 * field and the list both talk to the same view model. Picking a customer writes the code to
 * SharedViewModel, starts the lookup and pops this screen.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.BackTitleRow
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.CustomersSelectionContent
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.components.SearchField

/**
 * The seller's customer tray (loaded by updateSelectedSeller), searched and paged. Picking a
 * customer puts its code in the DNI/RUC field, looks it up and returns to the general data.
 */
@Composable
fun CustomerSelectionScreen(
    sharedViewModel: SharedViewModel,
    viewModel: OrderTackingViewModel,
    navController: NavController
) {
    val customersState by viewModel.customersState.collectAsState()
    // selectedSeller is LiveData observed as state and can be null until it emits. A pick then
    // still sets the DNI/RUC and closes the screen, but no lookup is started.
    val selectedSeller by sharedViewModel.selectedSeller.observeAsState()
    // The list state is held here and passed down, so the scroll position survives recomposition.
    val listState = rememberLazyListState()

    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Column(modifier = Modifier.padding(16.dp)) {
            BackTitleRow("Seleccionar Cliente", onBack = { navController.popBackStack() })
            Spacer(modifier = Modifier.padding(top = 16.dp))
            // Both submitting and every change to the query call searchCustomers with the text, so
            // each keystroke starts a search. The focus and icon callbacks do nothing.
            SearchField(
                placeholderText = "Buscar cliente...",
                onSearch = { viewModel.searchCustomers(it) },
                onFocusChanged = {},
                onQueryChanged = { viewModel.searchCustomers(it) },
                onIconClick = {}
            )
        }
        // The order of steps: the code goes into SharedViewModel first, the lookup starts next,
        // and only then is the screen popped.
        CustomersSelectionContent(
            customersState = customersState,
            listState = listState,
            viewModel = viewModel,
            onCustomerSelected = { customer ->
                sharedViewModel.updateDniRuc(customer.codigoCliente)
                selectedSeller?.let { viewModel.fetchCustomerBySeller(it, customer.codigoCliente) }
                navController.popBackStack()
            }
        )
    }
}
