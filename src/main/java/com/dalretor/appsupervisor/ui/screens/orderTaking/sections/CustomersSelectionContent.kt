/*
 * Renders the customer list for order taking from a UiState, showing a spinner while loading, a
 * centred message when the list is empty or an error arrives, and otherwise a scrolling list of
 * customer cards. It reads two paging flags from the view model. When the list scrolls near its
 * end, it asks the view model for the next page with the current filter. A tap on a card is passed
 * up through onCustomerSelected.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteCaracteristicasResponse
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.CustomerCard
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

@Composable
fun CustomersSelectionContent(
    customersState: UiState<List<ClienteCaracteristicasResponse>>,
    listState: LazyListState,
    viewModel: OrderTackingViewModel,
    onCustomerSelected: (ClienteCaracteristicasResponse) -> Unit
) {
    // The flag is read through State, so both recomposition and the snapshotFlow below see its
    // current value.
    val hasMoreData by viewModel.hasMoreData.collectAsState()
    // remember has no key, so this derived state stays tied to the view model that was passed on
    // first composition.
    val isLoadingMore by remember { derivedStateOf { viewModel.isLoadingMore } }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // Any UiState variant other than these three renders nothing inside the box.
        when (customersState) {
            is UiState.Loading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            is UiState.Success -> {
                val list = customersState.data
                
                if (list.isEmpty()) {
                    Text(
                        text = "No se encontraron clientes",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(bottom = 16.dp)
                    ) {
                        // Each customer is one lazy item that holds its card and an 8dp spacer, so
                        // the spacer also follows the last card.
                        items(list.size) { index ->
                            val customer = list[index]
                            CustomerCard(
                                cliente = customer,
                                onClick = { onCustomerSelected(it) }
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        
                        // Loading indicator al final
                        if (isLoadingMore) {
                            // The spinner row is an extra item, so it raises
                            // layoutInfo.totalItemsCount by one while more customers are loading.
                            item {
                                LoadingMoreItem()
                            }
                        }
                    }
                    
                    // Detectar cuando llegar al final
                    LaunchedEffect(listState) {
                        // The block is re-run whenever the scroll layout or the two flags change.
                        // The result is true when the last visible index is within the last three
                        // items. For example, with 20 items the condition holds once index 17 is
                        // visible. Only a change from false to true passes the later operators, so
                        // each approach to the end asks for one page.
                        snapshotFlow {
                            val layoutInfo = listState.layoutInfo
                            val totalItemsCount = layoutInfo.totalItemsCount
                            val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index

                            lastVisibleItemIndex != null && lastVisibleItemIndex >= totalItemsCount - 3 && hasMoreData && !isLoadingMore
                        }
                        .distinctUntilChanged()
                        .filter { it }
                        .collect {
                            // The current filter is passed so that the next page continues the
                            // same search.
                            viewModel.fetchMoreCustomers(viewModel.currentFilter)
                        }
                    }
                }
            }
            is UiState.Error -> {
                // The list is replaced by the error text in the theme's error colour.
                Text(
                    text = customersState.message,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            }
            else -> {}
        }
    }
}
