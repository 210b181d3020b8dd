/*
 * Shows a panel of four actions for one seller and surfaces the seller view model's toast messages
 * while it is on screen. Each option is a label, a drawable and a click action. Three actions
 * navigate: two store the seller on the shared view model before navigating, and one builds a
 * tracking route from the seller's codes. The fourth asks the sellers view model to block the
 * seller's user. Each row is highlighted while it is held down.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.components

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel

/**
 * The response may be null. In that case the first two actions do nothing and leave the menu open,
 * while the last two still call onDismiss.
 */
@Composable
fun SellerOptionsMenu(
    response: VendedorEstadisticasResponse?,
    onDismiss: () -> Unit,
    viewModel: SellersViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController
) {
    val context = LocalContext.current
    // Collecting the flow as state recomposes the menu each time the message changes, which
    // restarts the effect below with the new value.
    val toastMessage by viewModel.toastMessage.collectAsState()

    // The effect is keyed on the message, so it runs once per distinct value. A null value is
    // skipped by let, so no empty toast is shown.
    LaunchedEffect(toastMessage) {
        toastMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }
    // Only the top corners are rounded, so the panel has square bottom edges.
    val shape = RoundedCornerShape(topStart = 30.dp,
        topEnd= 30.dp,
        bottomStart= 0.dp,
        bottomEnd= 0.dp)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = Color.White,
        border = BorderStroke(1.dp, Color.Black)
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The list is rebuilt on each recomposition. Every Triple holds a label, a drawable id
            // and a click lambda, which are destructured in that order below.
            val options = listOf(
                Triple("Ver información de ventas", R.drawable.bars) {
                    Log.d("SellerOptionsMenu", "Ver información de ventas para ${response?.usuario}")
                    response?.let {
                        sharedViewModel.setSelectedSeller(it)
                        navController.navigate("sales_detail_seller")
                        // The menu is dismissed only after navigation is requested, and only when
                        // a response exists.
                        onDismiss()
                    }
                },
                Triple("Digitar Pedidos", R.drawable.bg) {
                    Log.d("SellerOptionsMenu", "Ver información de ventas para ${response?.codigoVendedor}")
                    response?.let {
                        sharedViewModel.setSelectedSeller(it)
                        navController.navigate("generalData") {
                            // Popping up to the start destination with inclusive false clears
                            // every entry above the start screen but keeps the start screen
                            // itself. launchSingleTop avoids stacking a second copy of the target.
                            popUpTo(navController.graph.startDestinationId) { inclusive = false }
                            launchSingleTop = true
                        }
                        onDismiss()
                    }
                },
                Triple("Ver Recorrido", R.drawable.point) {
                    // Both codes are needed for the route path. For example, mesa code 5 and
                    // seller code 12 give "tracking/5/12". If either code is null, nothing is
                    // navigated, but the menu still closes.
                    val mesaCodigo = response?.mesa?.codigoMesa
                    val vendedorId = response?.codigoVendedor
                    if (mesaCodigo != null && vendedorId != null) {
                        navController.navigate("tracking/$mesaCodigo/$vendedorId") {
                            popUpTo(navController.graph.startDestinationId) { inclusive = false }
                            launchSingleTop = true
                        }
                    }
                    onDismiss()
                },
                Triple("Bloquear acceso a Socios", R.drawable.lock_color) {
                    // Blocking is keyed on the user name. A null name skips the call, and the menu
                    // closes either way.
                    response?.usuario?.let { usuario ->
                        Log.d("SellerOptionsMenu", "Bloquear acceso para $usuario")
                        viewModel.blockSellerAccess(usuario)
                    }
                    onDismiss()
                }
            )

            options.forEach { (text, iconRes, onClick) ->
                var isPressed by remember { mutableStateOf(false) }
                // The red background applies only while the row is held. The text color below
                // switches on the same flag.
                val backgroundColor = if (isPressed) Color(0xFFBF0603) else Color.Transparent

                // The background is drawn before the clip, and clickable comes after it, so click
                // feedback stays inside the rounded shape. Padding comes last, so the whole row,
                // including its padding, responds to touch.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pointerInput(Unit) {
                            // Tracks the press for the highlight; tryAwaitRelease returns on
                            // release or cancel, so isPressed is reset either way.
                            detectTapGestures(
                                onPress = {
                                    isPressed = true
                                    tryAwaitRelease()
                                    isPressed = false
                                }
                            )
                        }
                        .background(backgroundColor, shape = RoundedCornerShape(10.dp))
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { onClick() }
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Color.Unspecified keeps the drawable's own colors instead of tinting it.
                    Icon(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    Text(
                        text = text,
                        color = if (isPressed) MaterialTheme.colorScheme.primary else Color.Black,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                // This gap follows every row, including the last one.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
