/*
 * Renders a generic single-choice filter: a full-width button shows the current choice's label, or
 * placeholder text, beside an arrow, and a dropdown beneath lists a clear entry followed by one
 * entry per item. Two pieces of remembered state drive it: expanded switches the menu and the
 * arrow direction, and selectedItem picks the button text and its colour. Every menu click sets
 * the local selection, closes the menu, then reports the choice through onItemSelected, passing
 * null for the clear entry. A preview renders it with three Mesa values.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalretor.appsupervisor.data.model.supervisor.Mesa

@Composable
fun <T> CustomFilterButton(
    filterText: String,
    items: List<T>,
    selectedItemLabel: (T) -> String,
    onItemSelected: (T?) -> Unit,
    initialSelectedItem: T? = null,

    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    borderColor: Color = Color(0xFFDCDBE0),
    dropdownShape: Shape = RoundedCornerShape(8.dp),
    dropdownBackgroundColor: Color = Color.White,
    iconColor: Color = Color.Gray,
    textColor: Color = Color.Black,
    placeholderColor: Color = Color.Gray,
    dropdownWidth: Dp = 200.dp
) {
    // Starts false, so the menu is closed on first composition; the button click toggles it and
    // every path out of the menu sets it back to false.
    var expanded by remember { mutableStateOf(false) }
    // remember has no key, so initialSelectedItem is read only on first composition; passing a
    // different value later does not change what is shown. The initial value is also not sent to
    // onItemSelected.
    var selectedItem by remember { mutableStateOf<T?>(initialSelectedItem) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The button fills the Box and is fixed at 56dp. The border is drawn with the same shape
        // as the button so the outline follows its rounded corners.
        Button(
            onClick = { expanded = !expanded },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .border(1.dp, borderColor, shape),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = textColor
            ),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The 48dp end padding keeps the label clear of the arrow, so a long label is cut
                // to one line with an ellipsis instead of running under the icon.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 48.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // With no selection the placeholder filterText is shown in placeholderColor;
                    // after a pick, selectedItemLabel of that item is shown in textColor. For
                    // example, choosing Mesa("002", "Mesa 2") in the preview shows "Mesa 2".
                    Text(
                        text = selectedItem?.let(selectedItemLabel) ?: filterText,
                        color = if (selectedItem == null) placeholderColor else textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // Aligned to the right edge of the outer Box, so the arrow sits over the space
                // that the padding above leaves empty.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(start = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        imageVector = if (expanded)
                            Icons.Default.KeyboardArrowUp
                        else
                            Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = iconColor
                    )
                }
            }
        }

        // Tapping outside the menu only closes it; the selection stays as it was and
        // onItemSelected is not called.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(dropdownWidth)
                .background(dropdownBackgroundColor, dropdownShape)
                .border(1.dp, borderColor, dropdownShape)
        ) {
            // Always the first entry, even when items is empty. It clears the local selection,
            // which brings back the placeholder, and reports null.
            DropdownMenuItem(
                text = {
                    Text(
                        text = "Deseleccionar",
                        color = textColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                },
                onClick = {
                    selectedItem = null
                    expanded = false
                    onItemSelected(null)
                }
            )
            // Picking the item that is already selected still calls onItemSelected again with that
            // same item.
            items.forEach { item ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = selectedItemLabel(item),
                            color = textColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    },
                    onClick = {
                        selectedItem = item
                        expanded = false
                        onItemSelected(selectedItem)
                    }
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun FilterButtonPreview() {
    // No initialSelectedItem is passed, so the preview shows the placeholder "Filtrar por mesa" in
    // grey.
    CustomFilterButton(
        filterText = "Filtrar por mesa",
        items = listOf(
            Mesa("001", "Mesa 1"),
            Mesa("002", "Mesa 2"),
            Mesa("003", "Mesa 3")
        ),
        selectedItemLabel = { it.descripcionMesa },
        onItemSelected = {}
    )
}
