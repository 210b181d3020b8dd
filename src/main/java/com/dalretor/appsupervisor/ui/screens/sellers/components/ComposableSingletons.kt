/*
 * Holds one composable lambda that draws a gray close icon, kept in an object so that each use
 * shares the same lambda instance.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object `ComposableSingletons$SearchFieldKt` {
    // Icono de cierre del campo de búsqueda
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Search",
            tint = Color(0xFF828282)
        )
    }
}
