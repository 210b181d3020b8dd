/*
 * Chooses the tracking screen body shown below a 16 dp spacer. With no seller selected, it shows
 * an empty-state illustration and a prompt. With a seller selected but tracking still loading, it
 * shows a centred spinner. Otherwise it merges locations with order and no-order records through
 * TrackingUtils.enrichGroupedLocations and hands the result to Map with the grouped locations,
 * routes and customers. isVendorSelected is checked first, so isLoadingTracking has no effect
 * while no seller is chosen.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse
import com.dalretor.appsupervisor.data.model.tracking.response.GroupedLocationResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse
import com.dalretor.appsupervisor.ui.screens.tracking.components.Map
import com.dalretor.appsupervisor.utils.TrackingUtils

@Composable
fun TrackingContent(
    isVendorSelected: Boolean,
    isLoadingTracking: Boolean,
    locations: List<LocationResponse>,
    groupedLocations: List<GroupedLocationResponse>,
    rutas: List<Ruta>,
    customers: List<ClienteRutaResponse>,
    orders: List<TrackingPedidoResponse>,
    noOrders: List<TrackingNoPedidoResponse>
) {
    // Emitted in every branch; where it lands depends on the caller's layout, since this function
    // adds no container of its own.
    Spacer(modifier = Modifier.height(16.dp))

    if (isVendorSelected) {
        if (isLoadingTracking) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // Not wrapped in remember, so the enrichment runs again on every recomposition of this
            // branch, even when the lists are unchanged.
            val enrichedData = TrackingUtils.enrichGroupedLocations(locations, orders, noOrders)
            Map(enrichedData, groupedLocations, rutas, customers)
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val context = LocalContext.current
            // The request is rebuilt on each recomposition of the empty state.
            val request = ImageRequest.Builder(context)
                .data(R.drawable.tracking_empty)
                .decoderFactory(ImageDecoderDecoder.Factory())
                .crossfade(true)
                .build()

            // Crop scales the image to fill the 200 dp square, trimming whichever side overflows.
            AsyncImage(
                model = request,
                contentDescription = "Selecciona un vendedor",
                modifier = Modifier.size(200.dp),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )

            // The explicit newline splits the prompt over two centred lines whatever the available
            // width.
            Text(
                text = "Selecciona un vendedor para\nempezar",
                color = Color.Gray,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}
