/*
 * Enriches tracking locations with order or no-order details by matching each location's
 * relationId to a record's idRelacion. The output keeps the size and order of the input. Locations
 * that find no match, or whose status is neither "Pedido" nor "No Pedido", come back unchanged. It
 * logs the list sizes and each step at debug level.
 */
package com.dalretor.appsupervisor.utils

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse

object TrackingUtils {
    private const val TAG = "TrackingUtils"

    fun enrichGroupedLocations(
        locations: List<LocationResponse>,
        trackingPedidos: List<TrackingPedidoResponse>,
        trackingNoPedidos: List<TrackingNoPedidoResponse>
    ): List<LocationResponse> {

        Log.d(TAG, "Total locations: ${locations.size}")
        Log.d(TAG, "Total pedidos: ${trackingPedidos.size}")
        Log.d(TAG, "Total no pedidos: ${trackingNoPedidos.size}")


        // map yields exactly one result per input location, so any caller indexing by position
        // stays aligned.
        return locations.map { location ->
            Log.d(TAG, "Procesando location: status=${location.status}, lat=${location.latitude}, lon=${location.longitude}, timestamp=${location.timestamp}, relationId=${location.relationId}")

            var updatedLocation = location

            when (location.status) {
                "Pedido" -> {
                    // find returns the first record whose id matches, so with duplicate idRelacion
                    // values the earliest one wins. A null on either side never matches, so a
                    // location without a relationId is left as it is.
                    var matchPedido = trackingPedidos.find { pedido ->
                        val matches = location.relationId != null && pedido.idRelacion != null &&
                                location.relationId == pedido.idRelacion
                        if (matches) {
                            Log.d(TAG, "Match encontrado - IDs coinciden: location=${location.relationId}, pedido=${pedido.idRelacion}")
                        }
                        matches
                    }

                    if (matchPedido != null) {
                        Log.d(TAG, "✅ Match encontrado para pedido: ${matchPedido.numeroPedido}")
                        // Clears reasonNoOrder so that a matched order carries no no-order
                        // reason.
                        updatedLocation = location.copy(
                            orderNumber = matchPedido.numeroPedido,
                            customerName = matchPedido.nombreCliente,
                            reasonNoOrder = null
                        )
                    } else {
                        Log.d(TAG, "❌ No se encontró match para pedido")
                    }
                }
                "No Pedido" -> {
                    // Uses the same matching rule as the order branch, but searches only the
                    // no-order list.
                    var matchNoPedido = trackingNoPedidos.find { noPedido ->
                        val matches = location.relationId != null && noPedido.idRelacion != null &&
                                location.relationId == noPedido.idRelacion
                        if (matches) {
                            Log.d(TAG, "Match encontrado - IDs coinciden: location=${location.relationId}, noPedido=${noPedido.idRelacion}")
                        }
                        matches
                    }

                    if (matchNoPedido != null) {
                        Log.d(TAG, "✅ Match encontrado para no pedido: ${matchNoPedido.motivoNoPedido}")
                        // Clears orderNumber so that a no-order entry carries no order number.
                        // The client name and reason come from the matched record.
                        updatedLocation = location.copy(
                            orderNumber = null,
                            customerName = matchNoPedido.nombreCliente,
                            reasonNoOrder = matchNoPedido.motivoNoPedido
                        )
                    } else {
                        Log.d(TAG, "❌ No se encontró match para no pedido")
                    }
                }
                else -> {
                    // Statuses are compared exactly, so for example "Pedido Eventual" reaches this
                    // branch and is returned without enrichment.
                    Log.d(TAG, "Status no procesado: ${location.status}")
                }
            }

            // This is either the enriched copy or the original object when no match changed it.
            updatedLocation
        }
    }
}
