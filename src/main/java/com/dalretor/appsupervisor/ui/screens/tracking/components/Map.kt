/*
 * Draws a supervisor tracking map once fine-location permission is settled. It shows a spinner
 * while the answer is unknown and a message if permission is denied. When permission is granted,
 * the map is drawn only if some grouped location has status "Matinal"; otherwise a placeholder
 * image and text appear. The map layers tracked locations as a red polyline with status markers,
 * grouped stops as numbered markers, route geofences as polygons and customers as markers. All
 * layers share one saved camera state that starts at a geofence or location point and is
 * re-centered whenever the route list changes.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.components

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polygon
import com.google.maps.android.compose.Polyline
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.tracking.response.GroupedLocationResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse
import com.dalretor.appsupervisor.utils.AppUtils
import com.dalretor.appsupervisor.utils.createCustomMarkerIcon
import com.dalretor.appsupervisor.utils.createNumberedMarker
import com.dalretor.appsupervisor.utils.createStatusMarker

@Composable
fun Map(
    locations: List<LocationResponse>,
    groupedLocations: List<GroupedLocationResponse>,
    rutas: List<Ruta>,
    customers: List<ClienteRutaResponse>
) {
    
    // Routes with an empty geovallas list are skipped, so the initial target comes from the first
    // route that actually has a geofence point, not necessarily rutas[0].
    val primeraRutaConGeovalla = rutas.firstOrNull { it.geovallas.isNotEmpty() }
    val geovallaPrimeraRutaConGeovalla = primeraRutaConGeovalla?.geovallas?.firstOrNull()

    // Initial camera target: first geofence point, otherwise the first location
    val primeraUbicacion = if (geovallaPrimeraRutaConGeovalla != null) {
        LatLng(geovallaPrimeraRutaConGeovalla.latitud, geovallaPrimeraRutaConGeovalla.longitud)
    } else {
        // Yields null when locations is empty, which later falls back to the (0.0, 0.0) camera
        // target.
        locations.firstOrNull()?.let { LatLng(it.latitude, it.longitude) }
    }
    
    
    // The saver keeps the camera across configuration changes. The initializer runs only on first
    // creation, so a later change to primeraUbicacion does not move the camera by itself; only the
    // effect keyed on rutas does.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState().apply {
            position = CameraPosition.fromLatLngZoom(
                primeraUbicacion ?: LatLng(0.0, 0.0), 15f
            )
        }
    }
    
    val context = LocalContext.current
    // Three states drive the screen: null means not yet known (spinner), true draws the map path,
    // false shows the denial text.
    var hasLocationPermission by remember { mutableStateOf<Boolean?>(null) }
    // The permission dialog's answer is written straight into hasLocationPermission, which
    // recomposes into the matching branch.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted -> hasLocationPermission = isGranted }
    )
    
    // Keyed on Unit, this runs once per entry into composition. An already granted permission sets
    // true without prompting, so the dialog appears only when the check fails.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            hasLocationPermission = true
        }
    }
    
    
    // Reruns whenever the rutas list changes, including the first composition. It looks only at
    // rutas[0], so if that route has no geofence points, centro is null and the camera keeps its
    // current position.
    LaunchedEffect(rutas) {
        val rutaInicial = rutas.firstOrNull()
        val geovallaInicial = rutaInicial?.geovallas?.firstOrNull()
        val centro = geovallaInicial?.let { LatLng(it.latitud, it.longitud) }
        centro?.let {
            cameraPositionState.position = CameraPosition.fromLatLngZoom(it, 15f)
        }
    }
    
    
    // Only "Matinal" enables the map; an empty groupedLocations list, or one holding only other
    // statuses, shows the placeholder instead.
    val shouldRenderMap = groupedLocations.any { it.status == "Matinal" }

    Log.d("Map", "shouldRenderMap: $shouldRenderMap" )
    Log.d("Map", "locations: $locations" )
    Log.d("Map", "groupedLocations: $groupedLocations" )
    Log.d("Map", "rutas: $rutas" )
    
    // Covers all three values of the nullable Boolean, so no else branch is needed.
    when (hasLocationPermission) {
        null -> {
            
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        true -> {
            if (shouldRenderMap){
                GoogleMap(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                    cameraPositionState = cameraPositionState,

                    ) {
                    // The polyline connects points in list order, so the order of locations
                    // defines the drawn path.
                    if (locations.isNotEmpty()) {
                        val puntos = locations.map { LatLng(it.latitude, it.longitude) }
                        Polyline(
                            points = puntos,
                            color = Color.Red,
                            width = 5f
                        )

                        
                        locations.forEach { location ->
                            val latLng = LatLng(location.latitude, location.longitude)
                            // Title and snippet depend on status plus its detail field. For
                            // example, status "Pedido" with a null orderNumber falls to the else
                            // branch, giving title "Pedido" and an empty snippet.
                            val (title, snippet) = when {
                                location.status == "Pedido" && location.orderNumber != null -> {
                                    Pair(
                                        "Pedido: ${location.orderNumber}",
                                        "Cliente: ${location.customerName ?: "No disponible"}\n" +
                                                "Hora: ${AppUtils.formatTimestamp(location.timestamp)}"
                                    )
                                }

                                location.status == "No Pedido" && location.reasonNoOrder != null -> {
                                    Pair(
                                        "Motivo: ${location.reasonNoOrder}",
                                        "Cliente: ${location.customerName ?: "No disponible"}\n" +
                                                "Hora: ${AppUtils.formatTimestamp(location.timestamp)}"
                                    )
                                }

                                else -> {
                                    Pair(location.status, "")
                                }
                            }

                            // The icon depends on both the status and whether the point lies
                            // outside the route.
                            val icon = createStatusMarker(
                                context,
                                location.status,
                                location.isOutsideRoute
                            )
                            // A null icon means no marker for that point, although the point is
                            // still part of the polyline.
                            icon?.let {
                                Marker(
                                    state = MarkerState(position = latLng),
                                    icon = icon,
                                    title = title,
                                    snippet = snippet,
                                    zIndex = 2f
                                )
                            }
                        }
                        
                        // last() cannot throw here because this block only runs when locations is
                        // not empty. The orange marker sits on the final point alongside that
                        // point's status marker.
                        val ultimaPosicion = LatLng(locations.last().latitude, locations.last().longitude)
                        Marker(
                            state = MarkerState(position = ultimaPosicion),
                            icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE),
                            title = "Última Ubicación",
                            
                        )
                    }

                    // Indexes are counted after filtering, so numbering stays consecutive. For
                    // example, statuses [Matinal, Otro, Agrupada] produce markers 1 and 2.
                    groupedLocations
                        .filter { it.status == "Matinal" || it.status == "Agrupada" }
                        .forEachIndexed { index, grouped ->
                            val latLng = LatLng(grouped.latitude, grouped.longitude)
                            // The duration is divided by 60 for the label; for example, 300
                            // seconds shows "Tiempo: 5 minutos".
                            val durationMinutes = grouped.durationInSeconds / 60
                            val label = "Tiempo: ${durationMinutes} minutos"

                            // zIndex 1 places these below the location markers at 2. Returning
                            // false from onClick leaves the map's default marker click handling in
                            // place.
                            Marker(
                                state = MarkerState(position = latLng),
                                icon = createNumberedMarker(context, index + 1, grouped.status == "Matinal"),
                                snippet = label,
                                zIndex = 1f,
                                onClick = { false }
                            )
                        }

                    
                    // Each route with at least one geofence point becomes its own polygon, with
                    // vertices in the stored order.
                    rutas.forEach { ruta ->
                        val puntosGeovalla = ruta.geovallas.map { geovalla ->
                            LatLng(geovalla.latitud, geovalla.longitud)
                        }
                        if (puntosGeovalla.isNotEmpty()) {
                            Polygon(
                                points = puntosGeovalla,
                                fillColor = Color(0x220000FF),
                                strokeColor = Color.Blue,
                                strokeWidth = 5f
                            )
                        }
                    }

                    
                    // Customer markers are drawn last and use the default zIndex.
                    customers.forEach { customer ->
                        val position = LatLng(customer.latitud, customer.longitud)
                        // Skip customers without coordinates
                        if (position.latitude != 0.0 && position.longitude != 0.0) {
                            // The icon varies with hizoPedido, and the snippet puts the address
                            // and route code on separate lines.
                            Marker(
                                state = MarkerState(position = position),
                                icon = createCustomMarkerIcon(
                                    context,
                                    customer.hizoPedido
                                ),
                                title = customer.nombre,
                                snippet = "${customer.direccion}\nRuta: ${customer.codigoRuta}"
                            )
                        }
                    }

                }
            }else {
                
                // Shown when permission is granted but no "Matinal" group exists yet.
                Box(modifier = Modifier
                    .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(
                            painter = painterResource(id = R.drawable.no_matinal),
                            contentDescription = "Sin datos",
                            modifier = Modifier.size(200.dp),
                            contentScale = ContentScale.Fit
                        )
                        
                        Box(modifier = Modifier.padding(40.dp), contentAlignment = Alignment.TopStart) {
                            
                            Text(
                                text = "Ops! Parece que el vendedor no ha iniciado su matinal",
                                color = Color.Gray,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }

                    }

                }
            }
            
        }
        // Denial is final for this composition: the permission effect is keyed on Unit, so it does
        // not ask again until the composable re-enters composition.
        false -> {
            Text(
                text = "Se necesita el permiso de ubicación para mostrar el mapa.",
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}

@Preview
@Composable
fun MapPreview() {
    // With every list empty, shouldRenderMap is false, so once permission is true this renders the
    // placeholder rather than a map.
    Map(emptyList(), emptyList(), emptyList(), emptyList())
}
