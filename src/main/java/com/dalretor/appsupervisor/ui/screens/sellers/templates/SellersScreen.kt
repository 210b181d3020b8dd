/*
 * Shows the supervisor's sellers with a modal bottom sheet of options for one seller. The list,
 * mesas and refresh flag come from SellersViewModel flows. On first composition it loads mesas and
 * runs a search with the selected mesa code and an empty query. Later searches go through the two
 * callbacks, and an error state shows a Toast. SellersScreenContent gets the sheet state,
 * coroutine scope and the selectedSeller holder that the sheet's SellerOptionsMenu reads, and the
 * menu's onDismiss hides the sheet.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.templates

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.components.SellerOptionsMenu
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SellersScreen(
    viewModel: SellersViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController
) {
    val context = LocalContext.current // ✅ Obtener contexto para mostrar el Toast
    val sellersState by viewModel.sellersState.collectAsState()
    val listState = rememberLazyListState()
    // This call sits in the composable body rather than in an effect, so it runs again on every
    // recomposition of this screen.
    viewModel.sessionManager.fetchSupervisorData()
    val mesasState by viewModel.mesasState.collectAsState()
    // Kept as a MutableState object, not delegated, so the content can write the chosen seller and
    // the sheet can read it. While nothing is chosen, SellerOptionsMenu gets null.
    val selectedSeller = remember { mutableStateOf<VendedorEstadisticasResponse?>(null) }

    // Estado para el BottomSheetModal
    val bottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden // Oculta por defecto
    )
    // The scope is tied to this composition, so hide() can be launched from plain callbacks such
    // as onDismiss.
    val coroutineScope = rememberCoroutineScope()
    // Only the first effect reads this, while it is still "". The onSearch lambda's own parameter
    // shadows it.
    var query by remember { mutableStateOf("") }
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadMesas()
        viewModel.searchSellers(viewModel.selectedMesaCode, query) // Cargar datos del backend
    }

    // ✅ Mostrar Toast cuando ocurra un error en sellersState
    LaunchedEffect(sellersState) {
        // The value is copied to a local val so the smart cast to UiState.Error can reach message.
        // The effect is keyed on sellersState, so it restarts only when a new state value arrives.
        val state = sellersState
        if (state is UiState.Error) {
            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
        }
    }


    // ✅ Envolver el contenido dentro de `ModalBottomSheetLayout`
    ModalBottomSheetLayout(
        sheetContent = { // 🟢 Contenido del menú flotante
            SellerOptionsMenu(
                response = selectedSeller.value,
                onDismiss = { coroutineScope.launch { bottomSheetState.hide() } },
                viewModel = viewModel,
                sharedViewModel = sharedViewModel,
                navController = navController
            )
        },
        sheetState = bottomSheetState,
        sheetBackgroundColor = Color.Transparent
    ) {
        // 🔵 Contenido principal
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.White
        ) {
            // Each callback changes one search input and takes the other from the view model. A
            // mesa pick reuses currentFilter, and a text search reuses selectedMesaCode.
            SellersScreenContent(
                mesasState = mesasState,
                viewModel = viewModel,
                isRefreshing = isRefreshing,
                listState = listState,
                sellersState = sellersState,
                coroutineScope = coroutineScope,
                selectedSeller = selectedSeller,
                bottomSheetState = bottomSheetState,
                onMesaSelected = { selectedMesa ->
                    viewModel.searchSellers(selectedMesa, viewModel.currentFilter)
                },
                onSearch = { query ->
                    viewModel.searchSellers(viewModel.selectedMesaCode, query)
                }
            )
        }
    }
}
