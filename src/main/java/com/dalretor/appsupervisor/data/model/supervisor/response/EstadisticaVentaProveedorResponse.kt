/*
 * Pairs a single linealidad figure with the list of per-provider detail rows.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import java.math.BigDecimal

data class EstadisticaVentaProveedorResponse(
    val linealidad: BigDecimal,
    val detalleEstadisticaVentaProveedores: List<DetalleEstadisticaVentaProveedor>
)
