/*
 * Draws the tracking screen's header: a title above a row with a table ("Mesa") filter and a
 * seller dropdown. It keeps no state of its own. Choices go out through onMesaSelected and
 * onVendorSelected, and the caller passes back the selected codes and load states.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.Vendedor
import com.dalretor.appsupervisor.ui.components.CustomFilterIcon
import com.dalretor.appsupervisor.ui.components.SectionHeader
import com.dalretor.appsupervisor.ui.screens.tracking.components.SellerDropdown

@Composable
fun TrackingHeader(
    mesasState: UiState<List<Mesa>>,
    initialMesa: Mesa?,
    isMesaValid: Boolean,
    selectedMesaCode: String,
    selectedVendorCode: String,
    onMesaSelected: (String) -> Unit,
    onVendorSelected: (String) -> Unit,
    vendedoresState: UiState<List<Vendedor>>
) {
    Column(
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 0.dp)
    ) {
        SectionHeader("Tracking")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CustomFilterIcon(
                filterText = "Mesa",
                itemsState = mesasState,
                selectedItemLabel = { it.descripcionMesa },
                onItemSelected = {
                    val newId = it?.codigoMesa ?: ""
                    if (newId != selectedMesaCode) onMesaSelected(newId)
                    else if (newId.isEmpty()) onMesaSelected("")
                },
                initialSelectedItem = initialMesa,
                modifier = Modifier.width(150.dp)
            )
            // The seller's code is passed on unchanged, and the table check result goes to the
            // dropdown.
            SellerDropdown(vendedoresState, selectedVendorCode, isMesaValid) { onVendorSelected(it) }
        }
    }
}
