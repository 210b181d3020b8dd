package com.dalretor.appsupervisor.ui.screens.orderTaking.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.R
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
    val selectedSeller by sharedViewModel.selectedSeller.observeAsState()
    val listState = rememberLazyListState()

    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.size(24.dp)) {
                    Icon(
                        painter = painterResource(R.drawable.icon_sheet_lefth),
                        contentDescription = "Volver",
                        tint = Color.Black
                    )
                }
                Text(
                    text = "Seleccionar Cliente",
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.size(24.dp))
            }
            Spacer(modifier = Modifier.padding(top = 16.dp))
            SearchField(
                placeholderText = "Buscar cliente...",
                onSearch = { viewModel.searchCustomers(it) },
                onFocusChanged = {},
                onQueryChanged = { viewModel.searchCustomers(it) },
                onIconClick = {}
            )
        }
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
