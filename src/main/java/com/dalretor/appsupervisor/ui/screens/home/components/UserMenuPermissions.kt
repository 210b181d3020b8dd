/*
 * Lays out three PermissionItem rows in a column with 16 dp padding, in the order location,
 * notification, background. Each row gets a drawable, a fixed Spanish title, one flag from the
 * caller and the caller's click callback. The composable holds no state, so the rows change only
 * when the caller recomposes it with new flags.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.R

@Composable
internal fun UserMenuPermissions(
    isLocationPermissionGranted: Boolean,
    onLocationPermissionClick: () -> Unit,
    isNotificationPermissionGranted: Boolean,
    onNotificationPermissionClick: () -> Unit,
    isBatteryOptimizationDisabled: Boolean,
    onBackgroundPermissionClick: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        PermissionItem(
            icon = R.drawable.pin_menu,
            title = "Permiso de Ubicación",
            isEnabled = isLocationPermissionGranted,
            onClick = onLocationPermissionClick
        )

        PermissionItem(
            icon = R.drawable.bell_menu,
            title = "Permiso de Notificación",
            isEnabled = isNotificationPermissionGranted,
            onClick = onNotificationPermissionClick
        )

        // This row's isEnabled comes from isBatteryOptimizationDisabled, so it is true when
        // battery optimization is off.
        PermissionItem(
            icon = R.drawable.bars_menu,
            title = "Permiso en Segundo Plano",
            isEnabled = isBatteryOptimizationDisabled,
            onClick = onBackgroundPermissionClick
        )
    }
}
