/*
 * Shows the supervisor's order list for one date and lets the user filter it, refresh it and open
 * per-order options. OrdersScreen collects three flows from OrdersViewModel: the list state, a
 * one-shot toast message and the refreshing flag. Filter values (estado, date, search option,
 * search text) live in remembered local state. Each filter change sends the current filters to
 * searchOrders. Pull-to-refresh sends the same filters to refreshOrders, and a long press on an
 * order opens a modal bottom sheet holding OrderOptionMenu for that order.
 */
package com.dalretor.appsupervisor.ui.screens.orders.templates

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalretor.appsupervisor.data.model.supervisor.Estado
import com.dalretor.appsupervisor.ui.screens.orders.components.OrderOptionMenu
import com.dalretor.appsupervisor.ui.screens.orders.sections.OrdersContent
import com.dalretor.appsupervisor.ui.screens.orders.sections.OrdersHeader
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Filter state stays inside this composable, so it is lost when the screen leaves composition;
 * only the view model's flows outlive it.
 */
@Composable
fun OrdersScreen(viewModel: OrdersViewModel) {
    // Estado para la lista y propiedades de la lista
    val ordersState by viewModel.ordersState.collectAsState()
    // The list state is created here and passed down so the scroll position is kept when
    // OrdersContent recomposes with new results.
    val listState = rememberLazyListState()
    // Fecha actual
    val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    // This is recomputed on every recomposition, but it only seeds selectedDate because remember
    // keeps the first value; a screen left open past midnight still shows the earlier day.
    val date = dateFormat.format(Calendar.getInstance().time)
    // Opciones de menú (parámetros de búsqueda)
    var selectedEstado by remember { mutableStateOf<Estado?>(null) }
    // Kept in the same "dd-MM-yyyy" text form that DatePickerButton reports through onDateChange.
    var selectedDate by remember { mutableStateOf(date) }
    // Typing only updates this value; no query runs until onSearch fires or another filter
    // changes.
    var searchText by remember { mutableStateOf("") }
    // onSearchOptionChange stores the chosen option's text here, so the view model receives a
    // label string rather than an option object.
    var selectedSearchOption by remember { mutableStateOf("Vendedor") }
    // Estados para el modal de opciones de pedido (long-clic)
    var selectedOrder by remember { mutableStateOf("") }
    // The sheet starts hidden; show and hide are suspend calls, which is why the callbacks launch
    // them in coroutineScope. A long press writes selectedOrder before calling show, so the sheet
    // opens with that order number.
    val bottomSheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
    // Coroutine y contexto
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Mensaje toast
    val toastMessage by viewModel.toastMessage.collectAsState()
    // Estado de refresco de la lista (para SwipeRefresh)
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // Cargar datos iniciales solamente cuando se abre la pantalla
    LaunchedEffect(Unit) {
        // Runs once while the screen stays composed. A null estado becomes an empty code, and the
        // search option and text are sent empty rather than as "Vendedor", so the first query
        // carries only today's date.
        viewModel.searchOrders(selectedDate, selectedEstado?.codigoEstado ?: "", "", "")
    }

    // Mostrar mensaje (toast)
    LaunchedEffect(toastMessage) {
        // Keyed on the message, so a new value shows one short toast.
        toastMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            // Clearing after showing lets the key change again when the view model posts the next
            // message, even if the text repeats.
            viewModel.clearToastMessage()
        }
    }

    // Modal de opciones del pedido (long-clic)
    ModalBottomSheetLayout(
        sheetContent = {
            OrderOptionMenu(
                selectedOrder = selectedOrder,
                onDismiss = { coroutineScope.launch { bottomSheetState.hide() } },
                viewModel = viewModel
            )
        },
        sheetState = bottomSheetState,
        sheetBackgroundColor = Color.Transparent
    ) {
        // Contenido principal de la pantalla
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.White
        ) {
            // Each header callback assigns the new value before querying, so the search already
            // uses it; onEstadoChange passes the new estado directly as well.
            Column(modifier = Modifier.fillMaxSize()) {
                // Header de la pantalla
                OrdersHeader(
                    selectedEstado = selectedEstado,
                    selectedDate = selectedDate,
                    selectedSearchOption = selectedSearchOption,
                    searchText = searchText,
                    onEstadoChange = {
                        selectedEstado = it
                        viewModel.searchOrders(selectedDate, it?.codigoEstado ?: "", selectedSearchOption, searchText)
                    },
                    onDateChange = {
                        selectedDate = it
                        viewModel.searchOrders(selectedDate, selectedEstado?.codigoEstado ?: "", selectedSearchOption, searchText)
                    },
                    onSearchTextChange = { searchText = it },
                    onSearchOptionChange = {
                        selectedSearchOption = it.text
                        viewModel.searchOrders(selectedDate, selectedEstado?.codigoEstado ?: "", selectedSearchOption, searchText)
                    },
                    onSearch = {
                        viewModel.searchOrders(selectedDate, selectedEstado?.codigoEstado ?: "", selectedSearchOption, searchText)
                    }
                )
                // In the list below, refreshOrders takes its arguments in a different order from
                // searchOrders: date, search option, text, then estado code. The swipe state is
                // rebuilt from isRefreshing, so the spinner follows the view model's flag.
                Spacer(modifier = Modifier.height(16.dp))
                // SwipeRefresh (deslizar para refrescar la lista)
                SwipeRefresh(
                    state = rememberSwipeRefreshState(isRefreshing),
                    onRefresh = {
                        viewModel.refreshOrders(selectedDate, selectedSearchOption, searchText, selectedEstado?.codigoEstado ?: "")
                    }
                ) {
                    // Contenido de la lista
                    OrdersContent(
                        ordersState = ordersState,
                        listState = listState,
                        viewModel = viewModel,
                        selectedDate = selectedDate,
                        estado = selectedEstado,
                        searchText = searchText,
                        selectedSearchOption = selectedSearchOption,
                        onOrderLongPress = { orderNumber ->
                            selectedOrder = orderNumber
                            coroutineScope.launch { bottomSheetState.show() }
                        }
                    )
                }
            }
        }
    }
}
