/*
 * Checks how TrackingUtils.enrichGroupedLocations attaches order and no-order details to located
 * points by relation id.
 */
package com.dalretor.appsupervisor.tracking

import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse
import com.dalretor.appsupervisor.utils.TrackingUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingUtilsTest {
    private fun loc(status: String, rel: String?) =
        LocationResponse(-12.0, -77.0, "2025-01-01T10:00:00", "V1", "R1", status, 0.0, null, null, false, rel)

    @Test
    fun joinsOnlyOrdersAndNoOrdersByRelationId() {
        val out = TrackingUtils.enrichGroupedLocations(
            listOf(loc("Pedido", "a"), loc("No Pedido", "b"), loc("Pedido", null), loc("Pedido Eventual", "a"), loc("Pedido", "b")),
            listOf(TrackingPedidoResponse("P-1", "2025-01-01", "Bodega Ana", 0.0, 0.0, "a"),
                TrackingPedidoResponse("P-2", "2025-01-01", "Sin relación", 0.0, 0.0, null)),
            listOf(TrackingNoPedidoResponse("Cerrado", "Bodega Beto", 0.0, 0.0, "2025-01-01", "b"))
        )
        // Traced per location: the first takes order P-1 by relation a, and the second takes the
        // no-order reason by relation b. The null relation matches nothing, even P-2's null.
        // "Pedido Eventual" gets nothing despite relation a, and a "Pedido" with b gets nothing
        // from the no-order list. All five come back in input order.
        assertEquals(listOf("P-1", null, null, null, null), out.map { it.orderNumber })
        assertEquals(listOf(null, "Cerrado", null, null, null), out.map { it.reasonNoOrder })
        assertEquals(listOf("Bodega Ana", "Bodega Beto", null, null, null), out.map { it.customerName })
    }
}
