/*
 * Fills the available space with one of three centred states: a spinner, red error text or the
 * caller's content.
 */
package com.dalretor.appsupervisor.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun LoadingOrError(
    isLoading: Boolean,
    error: String?,
    content: @Composable () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Loading wins over an error. Content shows only when not loading and error is null.
        when {
            isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            error != null -> Text(text = error, modifier = Modifier.align(Alignment.Center), color = Color.Red)
            else -> content()
        }
    }
}
