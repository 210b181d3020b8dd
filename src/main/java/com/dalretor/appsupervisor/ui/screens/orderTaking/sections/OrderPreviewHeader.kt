/*
 * Title row and progress bar (step 2) of the order preview. It reuses BackTitleRow but passes its
 * own arrow icon, and going back pops one entry off the navigation back stack.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.OrderProgressIndicator

/** Step 2 of taking an order; the back arrow returns to the items. */
@Composable
fun OrderPreviewHeader(navController: NavController) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // The trailing lambda replaces BackTitleRow's default icon. This one uses the material
        // Icon, not the material3 Icon that the default uses.
        BackTitleRow("Resumen del Pedido", onBack = { navController.popBackStack() }) {
            Icon(
                painter = painterResource(R.drawable.arrow_left),
                contentDescription = "Back to Home",
                tint = Color.Black,
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Step 2 colours all three bars blue and makes "Resumen" the bold label.
        OrderProgressIndicator(currentStep = 2)
        Spacer(modifier = Modifier.height(16.dp))
    }
}
