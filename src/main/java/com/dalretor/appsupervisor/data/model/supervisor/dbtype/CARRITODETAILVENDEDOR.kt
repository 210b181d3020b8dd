/*
 * Describes one cart line: item code, unit, whole-number quantity, and prices and taxes held as
 * BigDecimal so amounts stay exact.
 */
package com.dalretor.appsupervisor.data.model.supervisor.dbtype

import java.math.BigDecimal

data class CARRITODETAILVENDEDOR(
    val codItem: String,
    val unidadMedida: String,
    val cantidad: Int,
    val precioBase: BigDecimal,
    val precioSugerido: BigDecimal,
    val percepcion: BigDecimal,
    val ivap: BigDecimal,
    val isc: BigDecimal,
    val isBonif: Int

)
