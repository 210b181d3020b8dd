/*
 * Holds order counts, each paired with a BigDecimal money total, for three groups: entered,
 * approved and rejected.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import java.math.BigDecimal

data class PedidosEstadisticasResponse(
    val cantidadPedidosIngresados: Int,
    val montoTotalPedidosIngresados: BigDecimal,
    val cantidadPedidosAprobados: Int,
    val montoTotalPedidosAprobados: BigDecimal,
    val cantidadPedidosRechazados: Int,
    val montoTotalPedidosRechazados: BigDecimal
)
