package com.dalretor.appsupervisor.ui.screens.sellers.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.ui.components.CustomFilterIcon
import com.dalretor.appsupervisor.ui.components.SectionHeader
import com.dalretor.appsupervisor.ui.screens.sellers.components.SearchField

/**
 * Title, the mesa filter and the search field of the sellers tray. The mesa choice (null when
 * cleared) and the search text go back only through the callbacks.
 */
@Composable
fun SellersHeader(
    mesasState: UiState<List<Mesa>>,
    selectedMesaCode: String,
    onSelectMesa: (Mesa?) -> Unit,
    onSearch: (String) -> Unit
) {
    // The mesa already chosen (e.g. when coming back to the tray) is shown once the list loads.
    val selectedMesa = (mesasState as? UiState.Success)?.data?.find { it.codigoMesa == selectedMesaCode }

    Column(modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp)) {
        SectionHeader("Vendedores")
        CustomFilterIcon(
            filterText = "Mesa",
            itemsState = mesasState,
            selectedItemLabel = { it.descripcionMesa },
            onItemSelected = onSelectMesa,
            initialSelectedItem = selectedMesa,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(16.dp))
        SearchField(
            placeholderText = "Buscar vendedor...",
            onSearch = onSearch,
            onFocusChanged = {},
            onQueryChanged = onSearch,
            onIconClick = {}
        )
    }
}
