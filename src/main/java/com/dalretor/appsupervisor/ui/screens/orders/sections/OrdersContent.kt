/*
 * Shows the orders screen body for the current UiState: a centred spinner while loading, the error
 * message, a no-results text, or a lazy list of OrderCard items. Which cards are expanded is kept
 * locally, keyed by order number. Expanding a card asks the view model for that order's details,
 * which are then read back from viewModel.orderDetailsState. A scroll watcher asks the view model
 * for the next page, using the current date, state, search option and text, once the user nears
 * the end of the list.
 */
package com.dalretor.appsupervisor.ui.screens.orders.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Estado
import com.dalretor.appsupervisor.data.model.supervisor.Pedido
import com.dalretor.appsupervisor.ui.screens.orders.components.OrderCard
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

@Composable
fun OrdersContent(
    ordersState: UiState<List<Pedido>>,
    listState: LazyListState,
    viewModel: OrdersViewModel,
    selectedDate: String,
    estado: Estado?,
    searchText: String,
    selectedSearchOption: String,
    onOrderLongPress: (String) -> Unit
) {
    // Read as Compose state so that both the list and the scroll watcher below see changes.
    val hasMoreData by viewModel.hasMoreData.collectAsState()
    // derivedStateOf updates only if isLoadingMore reads Compose state, and recomposes only when
    // the boolean result changes.
    val isLoadingMore by remember { derivedStateOf { viewModel.isLoadingMore } }
    // Remembered across recompositions and keyed by order number, so a card stays expanded when
    // more pages are added to the list; a missing key means collapsed.
    val expandedStates = remember { mutableStateMapOf<String, Boolean>() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Any other UiState variant leaves the box empty.
        when (ordersState) {
            is UiState.Loading -> CircularProgressIndicator(
                modifier = Modifier.align(
                    Alignment.Center
                )
            )
            is UiState.Error -> Text(
                text = ordersState.message,
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.error
            )
            is UiState.Success -> {
                val orders = ordersState.data
                if (orders.isEmpty()) {
                    Text(
                        text = "No se encontraron pedidos",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(bottom = 16.dp)
                    ) {
                        // The spacer is emitted inside the same item as its card, so each order is
                        // one lazy item and totalItemsCount equals orders.size, plus one while the
                        // footer spinner is shown.
                        items(orders.size) { index ->
                            val order = orders[index]
                            val estadoDescripcion = getEstadoDescripcion(order.estadoPedido!!)
                            val isExpanded = expandedStates[order.numeroPedido] ?: false

                            OrderCard(
                                numeroPedido = order.numeroPedido!!,
                                condicionPago = order.condicionPago?.descripcionCondicionPago!!,
                                estado = estadoDescripcion,
                                clienteNombre = order.cliente.nombreCliente,
                                vendedorNombre = order.vendedor.nombreUsuario,
                                direccionDespacho = order.direccionDespacho ?: "Dirección no disponible",
                                fechaPedido = order.fechaPedido!!,
                                pedidoTotal = order.totalPedido,
                                detalles = viewModel.orderDetailsState[order.numeroPedido],
                                isExpanded = isExpanded,
                                onExpandChange = { isExpanded ->
                                    expandedStates[order.numeroPedido] = isExpanded
                                    if (isExpanded) {
                                        // Runs on every expand and not on collapse, so details
                                        // already fetched stay in the view model's map.
                                        viewModel.fetchOrderDetails(order.numeroPedido)
                                    }
                                },
                                onLongClick = {
                                    onOrderLongPress(order.numeroPedido)
                                }
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        // The footer spinner is an extra item that the end-of-list threshold below
                        // also counts.
                        if (isLoadingMore) {
                            item {
                                CircularProgressIndicator(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    color = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }

                    // Detección de scroll para cargar más datos
                    LaunchedEffect(listState) {
                        // Recomputed whenever layoutInfo, hasMoreData or isLoadingMore change,
                        // because all three are snapshot-backed reads.
                        snapshotFlow {
                            val layoutInfo = listState.layoutInfo
                            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                            // True when the last visible item is within the final three; with 20
                            // items and no footer, that holds once index 17 is visible.
                            lastVisibleItem != null &&
                                    lastVisibleItem.index >= layoutInfo.totalItemsCount - 3 &&
                                    hasMoreData && !isLoadingMore
                        }
                            .distinctUntilChanged()
                            .filter { it }
                            .collect {
                                // An empty string stands for no state filter when estado is null.
                                viewModel.fetchMoreOrders(selectedDate, estado?.codigoEstado ?: "", selectedSearchOption, searchText)
                            }
                    }
                }
            }
            else -> {}
        }
    }
}
