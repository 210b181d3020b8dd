/*
 * Singleton function object; calling invoke has no effect and returns Unit.
 */
package com.dalretor.appsupervisor.ui.screens.home.components

private object UserMenuDialogPreviewAction7 : () -> Unit {
        override fun invoke() {
            // Action for preview
        }
    }
