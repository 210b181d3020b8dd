/*
 * Holds a composable lambda with an empty body, which emits no UI.
 */
package com.dalretor.appsupervisor.ui.activities

import androidx.compose.runtime.Composable

object SplashActivityComposables {
    val lambda1: @Composable () -> Unit = {
    }
}
