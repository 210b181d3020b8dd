/*
 * Builds the order preview screen. It reads the loading flag and the order (pedido) from the view
 * model, adds the order and freight totals, and lays out a header, a content area and a footer in
 * a column inside a Scaffold. The footer controls two pieces of local state through callbacks:
 * whether the success dialog is visible, and an error message. A LaunchedEffect shows that error
 * message as a snackbar and then clears it.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.templates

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.OrderPreviewContent
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.OrderPreviewFooter
import com.dalretor.appsupervisor.ui.screens.orderTaking.sections.OrderPreviewHeader
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import java.math.BigDecimal

/**
 * sharedViewModel is not used here; it is only passed on to the footer.
 */
@Composable
fun OrderPreviewScreen(
    viewModel: OrderTackingViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController
) {
    val context = LocalContext.current
    // isLoading is read as a delegated Compose State, so each change recomposes the screen and
    // updates the footer's isLoading.
    val loading by viewModel.isLoading
    // observeAsState gives null until the LiveData emits, so the totals below need zero fallbacks.
    val pedido by viewModel.pedido.observeAsState()

    val scaffoldState = rememberScaffoldState() // ✅ Crea el estado si necesitas mostrar Snackbars

    // The footer sets this through onShowSuccessDialog, and the new value is passed back
    // down.
    var showSuccessDialog by remember { mutableStateOf(false) }

    // Null means no message is waiting; each new non-null value restarts the LaunchedEffect keyed
    // on it.
    var errorMessage by remember { mutableStateOf<String?>(null) } // ✅ Estado para mostrar errores


    // ✅ Calcula total sumando totalPedido y totalFlete
    val totalPedido = pedido?.totalPedido ?: BigDecimal.ZERO
    val totalFlete = pedido?.totalFlete ?: BigDecimal.ZERO
    // Recomputed on every recomposition, for example 100.50 order plus 12.00 freight gives 112.50,
    // and a null pedido gives 0.
    val total = totalPedido.add(totalFlete)

    // ✅ Manejador de "Atrás" registrado pero inactivo (enabled = false)
    BackHandler(enabled = false) {
        // This never runs while enabled is false. If it were enabled, it would pop the entries
        // above the existing itemsSelection entry and then navigate to itemsSelection.
        navController.navigate("itemsSelection") {
            popUpTo("itemsSelection") { inclusive = false }
        }
    }

    // ✅ Muestra Snackbar si hay un error (opcional)
    LaunchedEffect(errorMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the reset below
        // waits for that.
        errorMessage?.let {
            scaffoldState.snackbarHostState.showSnackbar(it)
            // Clearing the value lets the same text be shown again later; the change of key
            // restarts the effect, which then does nothing because the value is null.
            errorMessage = null // Reseteamos después de mostrarlo
        }
    }

    // Scaffold para mostrar Snackbar (opcional)
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { SnackbarHost(it) }
    ) { paddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // SpaceBetween together with the weighted content keeps the header at the top and the
            // footer at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {

                // - - - - - - - - - - - - - ✅ Header - - - - - - - - - - - - - - -
                OrderPreviewHeader(navController)

                // - - - - - - - - - - - ✅ Main content - - - - - - - - - - - - - -
                OrderPreviewContent(
                    pedido = pedido,
                    products = viewModel.addedProducts.value,
                    total = total,
                    modifier = Modifier.weight(1f) // Ocupa todo el espacio entre arriba y abajo
                )

                // - - - - - - - - - - - - ✅ Footer - - - - - - - - - - - - - - -
                OrderPreviewFooter(
                    navController = navController,
                    pedido = pedido,
                    total = total,
                    viewModel = viewModel,
                    showSuccessDialog = showSuccessDialog,
                    onShowSuccessDialog = {
                        showSuccessDialog = it
                    },
                    onErrorMessage = {
                        errorMessage = it
                    },
                    context = context,
                    isLoading = loading,
                    sharedViewModel = sharedViewModel
                )

            }
        }
    }
}
