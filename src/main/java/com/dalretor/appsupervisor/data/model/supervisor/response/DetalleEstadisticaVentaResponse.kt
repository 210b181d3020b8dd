/*
 * Summary sales statistics: period day counts, BigDecimal money totals and percentages, a client
 * count and bounce figures.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import java.math.BigDecimal

/**
 * Generated equals compares BigDecimal scale too, so 1.0 and 1.00 differ.
 */
data class DetalleEstadisticaVentaResponse(
    val diasTotales: Int,
    val diasAvance: Int,
    val diasRestantes: Int,
    val cuota: BigDecimal,
    val venta: BigDecimal,
    val necesidad: BigDecimal,
    val porcentajeCumplimiento: BigDecimal,
    val proyeccion: BigDecimal,
    val cantidadClientes: Int,
    val ventaTotal: BigDecimal,
    val rebotes: BigDecimal,
    val porcentajeCumplimientoRebotes: BigDecimal
)
