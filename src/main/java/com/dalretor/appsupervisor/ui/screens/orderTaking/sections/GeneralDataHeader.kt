package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.OrderProgressIndicator
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel

/**
 * Step 0 of taking an order. The back arrow leaves like the system back button of
 * GeneralDataScreen: the form is reset and the sellers tray replaces the order screens.
 */
@Composable
fun GeneralDataHeader(navController: NavController, sharedViewModel: SharedViewModel) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        BackTitleRow("Toma Pedidos", onBack = {
            sharedViewModel.resetToFirstVisit()
            navController.navigate("sellers") {
                popUpTo("sellers") { inclusive = true }
            }
        })
        Spacer(modifier = Modifier.height(16.dp))
        OrderProgressIndicator(currentStep = 0)
        Spacer(modifier = Modifier.padding(top = 8.dp))
    }
}

/**
 * The title row of the order-taking screens: a 24dp back button, the centred title, and a 24dp
 * spacer that balances the button. The button shows the "Volver" arrow unless another icon is given.
 */
@Composable
internal fun BackTitleRow(
    title: String,
    onBack: () -> Unit,
    icon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.icon_sheet_lefth), contentDescription = "Volver", tint = Color.Black)
    }
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack, modifier = Modifier.size(24.dp)) { icon() }
        Text(
            text = title,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.size(24.dp))
    }
}
