/*
 * Lays out the general-data step of order taking: a padded box holds a lazy list with one item,
 * the GeneralDataForm. Each header the form generates is passed unchanged to the caller through
 * onCarritoHeaderUpdate.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.GeneralDataForm
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel

@Composable
fun GeneralDataContent(
    selectedSeller: VendedorEstadisticasResponse?,
    viewModel: OrderTackingViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    onCarritoHeaderUpdate: (CARRITOHEADER) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .padding(top = 16.dp, bottom = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The form sits in a LazyColumn with a single item, so it scrolls vertically when it is
        // taller than the available space.
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            item {
                // selectedSeller is nullable in this signature but is forced non-null here. The
                // caller must supply a seller before this content is composed, or composition
                // throws a NullPointerException.
                GeneralDataForm(selectedSeller = selectedSeller!!, viewModel = viewModel, navController, sharedViewModel){ generatedCarritoHeader ->
                    onCarritoHeaderUpdate(generatedCarritoHeader)
                }
            }
        }
    }
}
