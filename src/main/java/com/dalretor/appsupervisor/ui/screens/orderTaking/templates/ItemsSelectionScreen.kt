/*
 * Builds the order-taking product selection screen: a header, a scrollable product list and a
 * footer, stacked in a column inside a scaffold that can show snackbars. The cart header comes
 * from SharedViewModel LiveData, and the product lists come from OrderTackingViewModel state. The
 * search text and the show-added-only flag are single remembered state objects handed to all three
 * sections, so a change made in one section is seen by the others. The footer reports errors
 * through a callback, and the screen shows them as snackbars.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.ItemsSelectionContent
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.ItemsSelectionFooter
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.ItemsSelectionHeader
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.utils.AppUtils

import java.math.BigDecimal

@Composable
fun ItemsSelectionScreen(
    sharedViewModel: SharedViewModel,
    orderTackingViewModel: OrderTackingViewModel,
    navController: NavController,
    showAdded: Boolean
) {

    val listState = rememberLazyListState()
    // This is null until the LiveData holds a value, so every section receives a possibly null
    // carritoheader.
    val carritoState = sharedViewModel.carritoHeader.observeAsState()
    val addedProductsState = orderTackingViewModel.addedProducts
    val suggestedProductsState = orderTackingViewModel.suggestedProductsState.collectAsState()
    val productsState = orderTackingViewModel.productsState.collectAsState()
    val searchText = remember { mutableStateOf("") }
    // The showAdded parameter only seeds the flag; remember has no key, so a later change to the
    // parameter is ignored while the screen stays in composition.
    val showAddedOnly = remember { mutableStateOf(showAdded) }
    // Recomputed on every recomposition as the sum of each added product's precioSugerido times
    // its quantity in productQuantities, with 0 when a product has no entry; for example, 2.50
    // with quantity 3 plus 4.00 with no entry gives 7.50, and an empty list gives ZERO.
    val subTotal: BigDecimal = addedProductsState.value
        .fold(BigDecimal.ZERO) { acc, producto ->
            acc + (producto.precioSugerido * (orderTackingViewModel.productQuantities[producto.codigoProducto] ?: 0)
                .toBigDecimal())
        }
    val loading = orderTackingViewModel.isLoading
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scaffoldState = rememberScaffoldState()

    // Mostrar Snackbar cuando hay un error
    LaunchedEffect(errorMessage) {
        errorMessage?.let {
            scaffoldState.snackbarHostState.showSnackbar(AppUtils.capitalizeWords(it))
            errorMessage = null // Resetear después de mostrar
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { SnackbarHost(it) }
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(16.dp)
            ) {

                ItemsSelectionHeader(
                    navController = navController,
                    orderTackingViewModel = orderTackingViewModel,
                    searchText = searchText,
                    showAddedOnly = showAddedOnly,
                    carritoheader = carritoState.value
                )

                // Contenido scrolleable
                ItemsSelectionContent(
                    searchText = searchText,
                    listState = listState,
                    showAddedOnly = showAddedOnly,
                    addedProducts = addedProductsState.value,
                    suggestedProductsState = suggestedProductsState.value,
                    productsState = productsState.value,
                    orderTackingViewModel = orderTackingViewModel,
                    subtotal = subTotal,
                    modifier = Modifier.weight(1f),
                    carritoheader = carritoState.value
                )

                // The footer's onError is the only place that sets errorMessage, which is how its
                // failures reach the snackbar above.
                ItemsSelectionFooter(
                    loading = loading.value,
                    subTotal = subTotal,
                    showAddedOnly = showAddedOnly,
                    addedProductsList = addedProductsState.value,
                    navController = navController,
                    carritoState = carritoState.value,
                    orderTackingViewModel = orderTackingViewModel,
                    onError = { errorMessage = it }
                )

            }

        }
    }
}

/**
 * Returns true once any quantity in productQuantities is above zero, so {A=0, B=2} gives true,
 * while an empty map or all zeros gives false.
 */
fun OrderTackingViewModel.hasAtLeastOneProductWithQuantity(): Boolean {
    return productQuantities.values.any { it > 0 }
}
