/*
 * Shows a button-style selector for picking a seller from a UiState holding a list of Vendedor. A
 * LaunchedEffect turns the incoming state and selected code into the label text and a flag saying
 * whether a real seller is shown. The label colour comes from that flag, the enabled flag and the
 * state. Clicking the button toggles a menu that lists the sellers on success. Picking one updates
 * the label at once and reports that seller's codigoVendedor through onVendorSelected. When
 * disabled, clicks do nothing and no menu is composed.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Vendedor

@Composable
fun SellerDropdown(
    vendorsState: UiState<List<Vendedor>>,
    selectedVendorCode: String,
    enabled: Boolean = true, // Habilita o deshabilita el selector
    onVendorSelected: (String) -> Unit
) {
    // Whether the menu is open. Button clicks toggle it, and dismissing the menu or picking a
    // seller clears it.
    var expanded by remember { mutableStateOf(false) }
    // Shown only until the LaunchedEffect below first runs, after which every branch overwrites
    // it.
    var selectedVendorName by remember { mutableStateOf("Vendedores") }
    var isVendorSelected by remember { mutableStateOf(false) }

    // Restarts whenever the selected code or the state object changes. A parent that updates
    // selectedVendorCode or reloads the list therefore replaces any label set locally by a menu
    // click. Example: Success with sellers whose codes are "A" and "B" and a selected code of "C"
    // yields "Selecciona un vendedor" with the flag false.
    LaunchedEffect(selectedVendorCode, vendorsState) {
        when (vendorsState) {
            is UiState.Success -> {
                if (vendorsState.data.isNotEmpty()) {
                    // find returns the first match, so if two sellers share a code, the first
                    // one's nombreUsuario is shown.
                    val selectedVendor = vendorsState.data.find { it.codigoVendedor == selectedVendorCode }
                    if (selectedVendor != null) {
                        selectedVendorName = selectedVendor.nombreUsuario
                        isVendorSelected = true
                    } else {
                        selectedVendorName = "Selecciona un vendedor"
                        isVendorSelected = false
                    }
                } else {
                    selectedVendorName = "Sin vendedores disponibles"
                    isVendorSelected = false
                }
            }
            is UiState.Loading -> {
                selectedVendorName = "Cargando vendedores..."
                isVendorSelected = false
            }
            is UiState.Error -> {
                selectedVendorName = "Error al cargar vendedores"
                isVendorSelected = false
            }
        }
    }

    Box {
        Button(
            onClick = { if (enabled) expanded = !expanded },
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(12.dp))
                .height(56.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color.Gray
            ),
            shape = RoundedCornerShape(12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            enabled = enabled
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = selectedVendorName,
                    color = if (!enabled) Color.LightGray else if (isVendorSelected) Color.Black else {
                        when (vendorsState) {
                            is UiState.Loading -> Color.Gray
                            is UiState.Error -> Color.Red
                            else -> Color.Gray
                        }
                    },
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = if (enabled) Color.Gray else Color.LightGray
                )
            }
        }

        // expanded is not reset when enabled turns false. If enabled later returns to true while
        // expanded is still true, the menu is composed open again.
        if (enabled) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .width(250.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(8.dp))
            ) {
                // Success adds one item per seller in list order, so an empty list opens a menu
                // with no items. Loading shows a single blank item, and Error shows the state's
                // message in red; neither of these items does anything when clicked.
                when (vendorsState) {
                    is UiState.Success -> {
                        vendorsState.data.forEach { vendedor ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = vendedor.nombreUsuario,
                                        color = Color.Black,
                                        overflow = TextOverflow.Ellipsis,
                                        softWrap = false,
                                        maxLines = 1
                                    )
                                },
                                onClick = {
                                    selectedVendorName = vendedor.nombreUsuario
                                    onVendorSelected(vendedor.codigoVendedor)
                                    isVendorSelected = true
                                    expanded = false
                                },
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                        }
                    }
                    is UiState.Loading -> DropdownMenuItem(
                        text = { },
                        onClick = { }
                    )
                    is UiState.Error -> DropdownMenuItem(
                        text = { Text(text = vendorsState.message, color = Color.Red) },
                        onClick = { }
                    )
                }
            }
        }
    }
}

// Placeholder shown while the seller list is loading
internal val loadingSellersPlaceholder: @Composable () -> Unit = {
    Text("Cargando vendedores...", color = Color.Gray)
}
