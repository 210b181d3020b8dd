/*
 * Holds a composable lambda that shows RegisterSearchScreen, so the screen can be passed around as
 * a value.
 */
package com.dalretor.appsupervisor.ui.activities

import androidx.compose.runtime.Composable
import com.dalretor.appsupervisor.ui.screens.auth.templates.RegisterSearchScreen

object RegisterSearchActivityComposables {
    val lambda1: @Composable () -> Unit = {
        RegisterSearchScreen()
    }
}
