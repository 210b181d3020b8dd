/*
 * Holds one provider-category row: sale, quota, compliance percentage as BigDecimal, a text status
 * and a client coverage count.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import java.math.BigDecimal

data class DetalleEstadisticaVentaProveedor(
    val descripcionProveedorCategoria: String,
    val venta: BigDecimal,
    val cuota: BigDecimal,
    val porcentajeCumplimiento: BigDecimal,
    val semaforizacion: String,
    val coberturasCliente: Int
)
