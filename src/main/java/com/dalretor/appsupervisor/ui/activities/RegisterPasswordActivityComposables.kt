/*
 * Holds a composable lambda that shows RegisterPasswordScreen, so the screen can be passed around
 * as a value.
 */
package com.dalretor.appsupervisor.ui.activities

import androidx.compose.runtime.Composable
import com.dalretor.appsupervisor.ui.screens.auth.templates.RegisterPasswordScreen

object RegisterPasswordActivityComposables {
    val lambda1: @Composable () -> Unit = {
        RegisterPasswordScreen()
    }
}
