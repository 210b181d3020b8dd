/*
 * Renders the sellers list from a UiState: a centred spinner while loading, the error message on
 * failure, a notice when the list is empty, and otherwise a lazy column of seller cards. Paging is
 * driven from here. The view model's hasMoreData flag both adds a trailing progress row and gates
 * a scroll watcher that calls fetchMoreSellers with the view model's currentFilter. The caller
 * supplies listState, so the scroll position lives outside this composable. Each card shows the
 * name, the blocked status, the code and mesa, and three count/amount lines formatted in soles.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.sections

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.sellers.templates.SellersScreenProgressItem
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel
import com.dalretor.appsupervisor.utils.AppUtils

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import java.math.BigDecimal

/**
 * The sellers of the chosen mesa, one card each; tapping a card hands its seller to
 * onSellerSelected. Nearing the end of the list loads the next page with the current filter.
 */
@Composable
fun SellersContent(
    sellersState: UiState<List<VendedorEstadisticasResponse>>,
    listState: LazyListState,
    viewModel: SellersViewModel,
    onSellerSelected: (VendedorEstadisticasResponse) -> Unit
) {
    // Read through a State, so the snapshotFlow below re-evaluates when it changes, not only when
    // the list scrolls.
    val hasMoreData by viewModel.hasMoreData.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        when (sellersState) {
            is UiState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            is UiState.Error -> Text(
                text = sellersState.message,
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.error
            )
            is UiState.Success -> {
                val sellers = sellersState.data
                // An empty page shows the notice and never composes the list, so the paging
                // watcher is not started either.
                if (sellers.isEmpty()) {
                    Text(
                        text = "No se encontraron vendedores",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Rows have no key, so Compose identifies them by position.
                        items(sellers) { seller ->
                            SellerCard(seller = seller, onClick = { onSellerSelected(seller) })
                        }
                        // The progress row counts toward totalItemsCount, so while more data
                        // exists the threshold below is measured against the sellers plus one.
                        if (hasMoreData) {
                            item { SellersScreenProgressItem() }
                        }
                    }

                    // Asks for the next page once the last visible row is among the last three.
                    LaunchedEffect(listState) {
                        // Keyed on listState, the effect keeps running across recompositions. It
                        // restarts only when another LazyListState is passed or the Success branch
                        // leaves and re-enters composition. distinctUntilChanged with filter fires
                        // a fetch only on each false-to-true edge, so the condition must drop back
                        // to false before another page is requested.
                        snapshotFlow {
                            val layoutInfo = listState.layoutInfo
                            val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                            // For example, with 20 sellers and hasMoreData true, totalItemsCount
                            // is 21, so the flow turns true once the last visible row has index 18
                            // or more.
                            lastVisibleItem != null &&
                                    lastVisibleItem.index >= layoutInfo.totalItemsCount - 3 &&
                                    hasMoreData
                        }
                            .distinctUntilChanged()
                            .filter { it }
                            .collect { viewModel.fetchMoreSellers(viewModel.currentFilter) }
                    }
                }
            }
        }
    }
}

/**
 * One bordered seller card. The clickable modifier comes before padding, so the whole card,
 * padding included, is the touch target.
 */
@Composable
private fun SellerCard(seller: VendedorEstadisticasResponse, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(10.dp))
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = AppUtils.capitalizeWords(seller.nombreUsuario),
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Blocked sellers get a lock icon and a red label. The name's weight(1f) pushes these
            // to the end of the row.
            if (seller.estaBloqueado) {
                Icon(
                    painter = painterResource(id = R.drawable.lock),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.Unspecified
                )
                Text(text = " Bloqueado", color = Color(0xFFBF0603), fontSize = 12.sp)
            }
        }
        Text(
            text = "${seller.codigoVendedor} · ${seller.mesa.descripcionMesa}",
            color = Color.Gray,
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        SellerStat("Ingresados", seller.cantidadPedidosIngresados, seller.montoPedidosIngresados)
        SellerStat("Aprobados", seller.cantidadPedidosAprobados, seller.montoPedidosAprobados)
        SellerStat("Rechazados", seller.cantidadPedidosRechazados, seller.montoPedidosRechazados)
    }
}

/**
 * One label with "count / amount" on the right. For example, a count of 3 and an amount of 150
 * give "3 / S/.150" through formatToPeruvianSoles.
 */
@Composable
private fun SellerStat(label: String, count: Int, amount: BigDecimal) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(text = label, modifier = Modifier.weight(1f), fontSize = 13.sp)
        Text(text = "$count / ${AppUtils.formatToPeruvianSoles(amount)}", fontSize = 13.sp)
    }
}
