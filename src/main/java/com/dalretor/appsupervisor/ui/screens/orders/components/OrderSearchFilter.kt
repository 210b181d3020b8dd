/*
 * Draws a search row with two parts: a dropdown button that picks which SearchOption the text
 * applies to, and a single-line text field whose value belongs to the caller. The text is hoisted.
 * The field shows searchText and reports each edit through onSearchTextChange, so it changes only
 * when the caller passes the new value back. The chosen option lives only in this composable's
 * remembered state, so the caller learns of it solely through onSearchOptionChange and cannot set
 * or reset it. It starts at Vendedor each time the composable enters composition.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Search text with the field it searches in (SearchOption). Typing only reports the text; the
 * keyboard's search action runs the search, the close icon clears the text, and choosing another
 * option reports it.
 */
@Composable
fun OrderSearchFilter(
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onClearSearchText: () -> Unit,
    onSearchOptionChange: (SearchOption) -> Unit,
    onSearch: () -> Unit
) {
    // Remembered across recompositions but lost on a configuration change or on leaving
    // composition. No parameter seeds it, so after such a reset it shows Vendedor again even if
    // the caller last heard of another option.
    var selectedOption by remember { mutableStateOf(SearchOption.Vendedor) }
    // Whether the option menu is open: the button sets it, and both a dismissal and a pick clear
    // it.
    var expanded by remember { mutableStateOf(false) }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box {
            OutlinedButton(onClick = { expanded = true }, shape = RoundedCornerShape(10.dp)) {
                Text(text = selectedOption.text, color = Color.Black)
                Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = Color.Gray)
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Lists every SearchOption in declaration order. A pick first updates the label
                // and placeholder, then closes the menu, then reports the option. Picking the
                // option already selected still reports it.
                SearchOption.entries.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.text) },
                        onClick = {
                            selectedOption = option
                            expanded = false
                            onSearchOptionChange(option)
                        }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) gives the field whatever width the option button and the 8 dp spacer leave
        // over.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            placeholder = { Text("Buscar por ${selectedOption.text.lowercase()}...", color = Color.Gray) },
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF6264E7),
                unfocusedBorderColor = Color(0xFFE0E0E0)
            ),
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // The clear icon shows only while there is text. It calls onClearSearchText
                    // rather than onSearchTextChange(""), so emptying the field is up to the
                    // caller.
                    IconButton(onClick = onClearSearchText) {
                        Icon(Icons.Default.Close, contentDescription = "Limpiar búsqueda")
                    }
                }
            }
        )
    }
}
