/*
 * A single-line text input in a rounded box that uppercases every accepted edit and drops edits
 * longer than an optional limit. The caller owns the text: the field shows `value` and reports
 * edits through `onValueChange`. A rejected edit never reaches the caller, so the shown text stays
 * as it was.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * maxLength null means no limit; the colour defaults to the same gray used for the border.
 */
@Composable
fun MinimalTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFFD7D7D7),
    enabled: Boolean = true,
    maxLength: Int? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Text turns gray while the field is disabled.
    val textStyle = TextStyle(color = if (enabled) Color.Black else Color.Gray)

    // Filtro para limitar longitud, si maxLength es especificado
    val onValueChangeFiltered: (String) -> Unit = remember(maxLength, onValueChange) {
        { newValue ->
            // Todo a mayusculas
            if (maxLength == null || newValue.length <= maxLength) {
                // Length is checked before uppercasing, e.g. with maxLength 3 the edit "abcd" is
                // discarded and "abc" is passed on as "ABC".
                onValueChange(newValue.uppercase())
            }
        }
    }
    // Fixed 56dp height, full width, content centred.
    Box(
        modifier = modifier
            .height(56.dp)
            .background(backgroundColor, shape = RoundedCornerShape(10.dp))
            .border(width = 1.dp, color = Color(0xFFD7D7D7), shape = RoundedCornerShape(10.dp))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // singleLine keeps Enter from inserting a newline, leaving the IME action to
        // keyboardActions.
        BasicTextField(
            value = value,
            onValueChange = onValueChangeFiltered,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .align(Alignment.Center),
            enabled = enabled,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
        )
    }
}

@Preview(showBackground = true)
@Composable
fun MinimalTextFieldPreview() {
    // The callback does nothing, so typing in an interactive preview leaves the text unchanged.
    MinimalTextField(
        value = "MinimalTextField",
        onValueChange = { }
    )
}
