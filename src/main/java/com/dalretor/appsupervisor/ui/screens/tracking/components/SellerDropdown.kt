package com.dalretor.appsupervisor.ui.screens.tracking.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Placeholder shown while the seller list is loading
internal val loadingSellersPlaceholder: @Composable () -> Unit = {
    Text("Cargando vendedores...", color = Color.Gray)
}
