/*
 * A Compose search box that keeps its own query text and passes it out through callbacks. Typed
 * text goes to onQueryChanged only when it is empty or at least three characters long. The
 * keyboard's search action sends the current text to onSearch, and focus changes are forwarded as
 * they happen. The trailing close button resets in a fixed order: it clears the text, reports the
 * empty query, drops focus, runs an empty search and then calls onIconClick.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in allows use of Material 3 APIs marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchField(
    placeholderText: String,
    onSearch: (query: String) -> Unit,
    onFocusChanged: (hasFocus: Boolean) -> Unit,
    onQueryChanged: (query: String) -> Unit,
    onIconClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The text is held in remembered local state with no parameter to set it, so the caller can
    // only observe it. It survives recomposition but starts empty again if the field leaves
    // composition.
    var query by remember { mutableStateOf("") }
    // The focus manager is read here because composition locals can only be read during
    // composition, not inside the click lambda that uses it.
    val focusManager = LocalFocusManager.current

    OutlinedTextField(
        value = query,
        onValueChange = {
            query = it
            // Only report queries that are cleared or at least three characters long
            if (query.isEmpty() || query.length >= 3) {
                // For example, typing "ab" reports nothing and "abc" reports "abc". Deleting back
                // to "ab" reports nothing, so the caller keeps seeing "abc" until the field is
                // emptied.
                onQueryChanged(query)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(10.dp))
            .background(Color.White)
            .onFocusChanged { focusState ->
                onFocusChanged(focusState.isFocused)
            },
        singleLine = true,
        textStyle = TextStyle(
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        ),
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = {
                onSearch(query)
            }
        ),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Color(0xFF6264E7),
            unfocusedBorderColor = Color(0xFFE0E0E0),
            cursorColor = Color.Black
        ),
        placeholder = {
            Text(
                text = placeholderText,
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        },
        trailingIcon = {
            IconButton(
                onClick = {
                    query = ""
                    onQueryChanged(query)
                    focusManager.clearFocus()
                    onSearch("")
                    onIconClick()
                }
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Buscar"
                )
            }
        }
    )
}

/**
 * The preview passes a fixed placeholder and callbacks that do nothing, so it shows only the
 * empty, unfocused field.
 */
@Preview(showBackground = true)
@Composable
fun SearchFieldPreview() {
    SearchField(
        placeholderText = "Buscar vendedor...",
        onSearch = {},
        onFocusChanged = {},
        onQueryChanged = {},
        onIconClick = {}
    )
}
