package com.dalretor.appsupervisor.ui.screens.sellers.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.sellers.sections.SellersContent
import com.dalretor.appsupervisor.ui.screens.sellers.sections.SellersHeader
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SellersScreenContent(
    mesasState: State<UiState<List<Mesa>>>,
    viewModel: SellersViewModel,
    isRefreshing: State<Boolean>,
    listState: LazyListState,
    sellersState: State<UiState<List<VendedorEstadisticasResponse>>>,
    scope: CoroutineScope,
    selectedSeller: MutableState<VendedorEstadisticasResponse?>,
    bottomSheetState: ModalBottomSheetState
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The mesa is stored on the view model before getVendedores() runs, so anything that reads
        // selectedMesa during that call sees the new choice.
        SellersHeader(
            mesasState = mesasState.value,
            onSelectMesa = { mesa ->
                viewModel.selectedMesa = mesa
                viewModel.getVendedores()
            },
            showMesaDropdown = {
                viewModel.showMesaDropdown = true
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The remembered swipe state gets isRefreshing.value on every recomposition, so the
        // spinner follows the view model's refresh flag.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing.value),
            onRefresh = { viewModel.refreshSellers() }
        ) {
            // sellersState.value is read inside this content lambda, so a new list recomposes this
            // scope.
            SellersContent(
                sellersState = sellersState.value,
                listState = listState,
                viewModel = viewModel,
                onSellerSelected = { seller ->
                    selectedSeller.value = seller
                    scope.launch {
                        // bottomSheetState.show() is a suspend function, so it runs in a
                        // coroutine. selectedSeller is set first, so the sheet already has the
                        // seller when it opens.
                        bottomSheetState.show()
                    }
                }
            )
        }
    }
}
