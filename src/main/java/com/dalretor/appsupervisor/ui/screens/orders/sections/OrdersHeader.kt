/*
 * Builds the header of the orders screen: a title, a row with a state filter and a date picker,
 * and a search field below them. It holds no state of its own, so the caller supplies the current
 * values and receives every change through the callbacks. The fixed estados list feeds the state
 * filter and also backs getEstadoDescripcion, which turns a state code into its label.
 */
package com.dalretor.appsupervisor.ui.screens.orders.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.toUiState
import com.dalretor.appsupervisor.data.model.supervisor.Estado
import com.dalretor.appsupervisor.ui.components.CustomFilterIcon
import com.dalretor.appsupervisor.ui.components.SectionHeader
import com.dalretor.appsupervisor.ui.screens.orders.components.DatePickerButton
import com.dalretor.appsupervisor.ui.screens.orders.components.OrderSearchFilter
import com.dalretor.appsupervisor.ui.screens.orders.components.SearchOption

@Composable
fun OrdersHeader(
        selectedEstado: Estado?,
        selectedDate: String,
        searchText: String,
        selectedSearchOption: String,
        onEstadoChange: (Estado?) -> Unit,
        onDateChange: (String) -> Unit,
        onSearchTextChange: (String) -> Unit,
        onSearchOptionChange: (SearchOption) -> Unit,
        onSearch: () -> Unit
) {
    // Padding comes before background, so the white fill covers only the area inside the padding.
    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 24.dp).background(Color.White)) {
        SectionHeader(title = "Pedidos")

        // Filtros principales
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // Options come from estados through toUiState and are labelled by descripcionEstado;
            // the chosen Estado goes straight to onEstadoChange.
            CustomFilterIcon(
                    filterText = "Estado",
                    itemsState = estados.toUiState(),
                    onItemSelected = onEstadoChange,
                    selectedItemLabel = { it.descripcionEstado },
                    initialSelectedItem = selectedEstado,
                    modifier = Modifier.width(150.dp)
            )

            // SpaceBetween pushes the filter and the date button to opposite edges, and this
            // spacer keeps at least 16dp between them on narrow widths.
            Spacer(modifier = Modifier.width(16.dp))

            DatePickerButton(onDateSelected = onDateChange)
        }

        // In the search filter below, clearing first sends an empty string to onSearchTextChange
        // and then calls onSearch, so clearing also reruns the search.
        Spacer(modifier = Modifier.height(16.dp))

        // Buscador principal
        OrderSearchFilter(
                searchText = searchText,
                onSearchTextChange = onSearchTextChange,
                onClearSearchText = {
                    onSearchTextChange("")
                    onSearch()
                },
                onSearchOptionChange = onSearchOptionChange,
                onSearch = { onSearch() }
        )
    }
}

/**
 * Matching is exact and case-sensitive: "RI" gives "Ref-Ingresado", while "ri" or an unknown code
 * gives "Desconocido".
 */
fun getEstadoDescripcion(codigoEstado: String): String {
    val estado = estados.find { it.codigoEstado == codigoEstado }
    return estado?.descripcionEstado ?: "Desconocido"
}

/**
 * Codes are distinct, so find matches at most one entry, and this order is the order passed to the
 * state filter.
 */
val estados = listOf(
    Estado("I", "Ingresado"),
    Estado("G", "Aprobado"),
    Estado("A", "Anulado"),
    Estado("P", "Asignado"),
    Estado("F", "Facturado"),
    Estado("R", "Refacturado"),
    Estado("RI", "Ref-Ingresado"),
    Estado("B", "Rebotado")
)
