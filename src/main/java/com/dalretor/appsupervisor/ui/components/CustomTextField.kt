/*
 * Shows a single-line outlined text input with no visible border and an optional trailing icon,
 * and upper-cases every edit before handing it to the caller. The caller owns the text state: it
 * passes the current value in and gets changes through the callback, so the field shows only what
 * the caller stores back.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun CustomTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: Painter? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    backgroundColor: Color = Color(0x8CD7D7D7),
    shape: RoundedCornerShape = RoundedCornerShape(10.dp)
) {
    // Entered text is always passed on in upper case
    val upperCaseOnValueChange = remember(onValueChange) {
        { text: String -> onValueChange(text.uppercase()) }
    }

    // The upper-casing wrapper is remembered per onValueChange, so a new lambda is built only when
    // the caller passes a different callback.
    OutlinedTextField(
        value = value,
        onValueChange = upperCaseOnValueChange,
        modifier = modifier,
        label = { Text(label) },
        trailingIcon = {
            if (icon != null) {
                // The icon is drawn only when a painter is given. Its description comes from the
                // label, so "Username" gives "Username Icon".
                Icon(
                    painter = icon,
                    contentDescription = "$label Icon",
                    tint = Color(0xFFB0B0B0)
                )
            }
        },
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        singleLine = true,
        maxLines = 1,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent
        )
    )
}


// Preview usage
@Composable
@Preview(showBackground = true)
fun CustomTextFieldPreview() {
    // An empty value and a no-op callback mean typing in the preview never changes the shown text.
    CustomTextField(
        value = "",
        onValueChange = {},
        label = "Username",
        icon = null
    )
}
