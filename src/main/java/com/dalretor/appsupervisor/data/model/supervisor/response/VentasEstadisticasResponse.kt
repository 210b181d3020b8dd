/*
 * Carries a sales quota, actual sales and a Float completion percentage.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import java.math.BigDecimal

data class VentasEstadisticasResponse(
    val cuota: BigDecimal,
    val venta: BigDecimal,
    val porcentajeCumplimiento: Float
)
