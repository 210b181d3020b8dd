package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.common.UiState

/**
 * Un componente de UI personalizado para un selector.
 * Parece un FilterChip con un DropdownMenu, pero el DropdownMenu tiene el mismo
 * ancho que el FilterChip y utiliza los estilos de color proporcionados.
 * Admite cualquier tipo de dato T, que se define por type parameter.
 *
 * @param T El tipo de datos de los elementos en la lista del menú desplegable.
 * @param filterText El texto del filtro.
 * @param itemsState El estado de los elementos del menú desplegable.
 * @param selectedItemLabel Una función que toma un elemento de tipo T y devuelve una cadena como una etiqueta para mostrar en la UI.
 * @param onItemSelected Una función lambda que se invoca cuando se selecciona un elemento. Toma un valor anulable de tipo T.
 * @param initialSelectedItem Elemento inicial seleccionado.
 * @param modifier El [Modifier] que se aplicará a este componente.
 * @param shape La forma del FilterChip.
 * @param borderColor Color para el borde del FilterChip.
 * @param iconColor Color para el icono desplegable.
 * @param textColor Color para el texto del FilterChip y el menú desplegable.
 * @param enabled Controla si el componente acepta entradas del usuario. Si es `false`, el menú desplegable no se abre.
 */
@Composable
fun <T> CustomFilterIcon(
    filterText: String,
    itemsState: UiState<out List<T>>,
    selectedItemLabel: (T) -> String,
    onItemSelected: (T?) -> Unit,
    initialSelectedItem: T? = null,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    borderColor: Color = Color(0xFFE0E0E0),
    iconColor: Color = Color.Gray,
    textColor: Color = Color.Black,
    enabled: Boolean = true
) {
    // Open state of the menu; it starts closed on every new composition of this component.
    var expanded by remember { mutableStateOf(false) }
    // Seeded from initialSelectedItem only on first composition; later changes to that parameter
    // reach this state through the LaunchedEffect below, not through remember.
    var selectedItem by remember { mutableStateOf(initialSelectedItem) }
    // Stays 0.dp until the first layout pass reports the chip's measured width.
    var chipWidth by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current

    // Keyed on initialSelectedItem, so it runs again whenever the caller passes a different value.
    // On first composition both values are equal and onItemSelected is not called; afterwards an
    // external change overwrites any local pick and is reported back through onItemSelected.
    LaunchedEffect(initialSelectedItem) {
        if (selectedItem != initialSelectedItem) {
            selectedItem = initialSelectedItem
            onItemSelected(initialSelectedItem)
        }
    }

    // Remembered per density so the same callback instance is reused across recompositions.
    // Converts pixels to dp, e.g. 300 px at density 2.0 gives 150.dp.
    val onChipPositioned = remember(density) {
        { coordinates: LayoutCoordinates ->
            chipWidth = with(density) { coordinates.size.width.toDp() }
        }
    }

    // The measured width of this Box is used as the menu width, because DropdownMenu opens in a
    // popup and does not add to the Box size.
    Box(
        modifier = modifier.onGloballyPositioned(onChipPositioned),
        contentAlignment = Alignment.TopStart
    ) {
        // Determina si el dropdown debe estar habilitado (si hay datos disponibles)
        val hasItems = itemsState is UiState.Success && itemsState.data.isNotEmpty()

        // Clicks are disabled unless the list loaded with at least one item and enabled is true,
        // so loading, error or empty states never open the menu.
        Surface(
            modifier = Modifier.clickable(
                enabled = hasItems && enabled,
                onClick = {
                    if (itemsState is UiState.Success && itemsState.data.isNotEmpty() && enabled) {
                        // Toggles, so tapping the chip while the menu is open closes it.
                        expanded = !expanded
                    }
                }
            ),
            shape = shape,
            color = if (selectedItem != null) Color(0xFFE6F0FF) else Color.White,
            border = BorderStroke(width = 1.dp, color = borderColor)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Muestra el texto del filtro o el elemento seleccionado
                val text = selectedItem?.let { selectedItemLabel(it) } ?: filterText
                // weight(1f) gives the label the remaining width, keeping the arrow at the end and
                // ellipsizing long labels on one line.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = if (selectedItem != null) Color(0xFF416AE1) else textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Fixed 4.dp gap between the label and the arrow icon.
                Spacer(modifier = Modifier.width(4.dp))
                // Muestra el icono de flecha
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (selectedItem != null) Color(0xFF416AE1) else iconColor
                )
            }
        }

        // Muestrando el elemento cuando itemsState es UiState.Success
        if (itemsState is UiState.Success && itemsState.data.isNotEmpty()) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier
                    .width(chipWidth)
                    .background(Color.White, shape = RoundedCornerShape(8.dp))
                    .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(8.dp))
            ) {
                // DropdownMenuItem "Todos" para deseleccionar
                DropdownMenuItem(
                    text = { Text("Todos", color = textColor, style = MaterialTheme.typography.bodyMedium) },
                    onClick = {
                        selectedItem = null
                        expanded = false
                        onItemSelected(null)
                    }
                )
                // Iterando y mostrando cada elemento real generado dinámicamente.
                itemsState.data.forEach { item ->
                    DropdownMenuItem(
                        text = { Text(selectedItemLabel(item), color = textColor, style = MaterialTheme.typography.bodyMedium) },
                        onClick = {
                            selectedItem = item
                            expanded = false
                            onItemSelected(item) // Enviando el elemento seleccionado
                        }
                    )
                }
            }
        }
    }
}
