/*
 * Renders a single-line outlined password field whose text and masking state are both held by the
 * caller. The caller passes in the current password and visibility flag. Edits go back through
 * onPasswordChange, and the trailing icon button calls onPasswordVisibilityChange, so the caller
 * must update both values before the field changes on screen.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.R

/**
 * The defaults give a full-width field with a translucent grey fill and 10 dp rounded corners.
 * Callers can override the modifier, colour and shape separately.
 */
@Composable
fun PasswordTextField(
    password: String,
    onPasswordChange: (String) -> Unit,
    label: String,
    passwordVisible: Boolean,
    onPasswordVisibilityChange: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    backgroundColor: Color = Color(0x8CD7D7D7),
    shape: RoundedCornerShape = RoundedCornerShape(10.dp)
) {
    // The remember call is keyed on onPasswordChange, so one wrapper lambda is kept across
    // recompositions and a new one is built only when a different callback arrives. When
    // passwordVisible is false, PasswordVisualTransformation draws each character as a dot, while
    // the value itself stays plain text. Borders are transparent, so only the container fill shows
    // the field's extent.
    OutlinedTextField(
        value = password,
        // Input is always passed on in upper case
        onValueChange = remember(onPasswordChange) { { onPasswordChange(it.uppercase()) } },
        modifier = modifier,
        label = { Text(label) },
        trailingIcon = {
            val image = if (passwordVisible) {
                painterResource(id = R.drawable.lock)
            } else {
                painterResource(id = R.drawable.lock)
            }
            IconButton(onClick = onPasswordVisibilityChange) {
                // The icon keeps a fixed grey tint whatever the field colours are. Tapping it only
                // notifies the caller, which must flip passwordVisible itself.
                Icon(
                    painter = image,
                    contentDescription = null,
                    tint = Color(0xFFB0B0B0)
                )
            }
        },
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        singleLine = true,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent,
        )
    )
}
