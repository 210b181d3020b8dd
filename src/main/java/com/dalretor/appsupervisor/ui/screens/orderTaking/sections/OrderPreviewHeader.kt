package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.ui.screens.orderTaking.components.OrderProgressIndicator

/** Step 2 of taking an order; the back arrow (lambda1) returns to the items. */
@Composable
fun OrderPreviewHeader(navController: NavController) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        BackTitleRow("Resumen del Pedido", onBack = { navController.popBackStack() }) { lambda1(currentComposer, 0) }
        Spacer(modifier = Modifier.height(16.dp))
        OrderProgressIndicator(currentStep = 2)
        Spacer(modifier = Modifier.height(16.dp))
    }
}
