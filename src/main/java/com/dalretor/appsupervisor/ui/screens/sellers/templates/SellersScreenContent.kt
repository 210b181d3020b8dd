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
    mesasState: UiState<List<Mesa>>,
    viewModel: SellersViewModel,
    isRefreshing: Boolean,
    listState: LazyListState,
    sellersState: UiState<List<VendedorEstadisticasResponse>>,
    coroutineScope: CoroutineScope,
    selectedSeller: MutableState<VendedorEstadisticasResponse?>,
    bottomSheetState: ModalBottomSheetState,
    onMesaSelected: (String) -> Unit,
    onSearch: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A cleared mesa is sent as the empty code; searchSellers stores it on the view model.
        SellersHeader(
            mesasState = mesasState,
            selectedMesaCode = viewModel.selectedMesaCode,
            onSelectMesa = { mesa ->
                onMesaSelected(mesa?.codigoMesa ?: "")
            },
            onSearch = onSearch
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The remembered swipe state gets isRefreshing on every recomposition, so the
        // spinner follows the view model's refresh flag.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing),
            onRefresh = { viewModel.refreshSellers() }
        ) {
            SellersContent(
                sellersState = sellersState,
                listState = listState,
                viewModel = viewModel,
                onSellerSelected = { seller ->
                    selectedSeller.value = seller
                    coroutineScope.launch {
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
