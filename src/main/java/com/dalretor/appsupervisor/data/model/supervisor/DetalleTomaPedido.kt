/*
 * Carries the same line fields as DetallePedido plus porcentajeDescuentoPaqueteVolumen, but every
 * property is nullable and defaults to null, so an instance can be built with any subset of fields
 * set.
 */
package com.dalretor.appsupervisor.data.model.supervisor

import java.math.BigDecimal

data class DetalleTomaPedido (
    val producto: Producto? = null,
    val cantidad: Int? = null,
    val importeTotal: BigDecimal? = null,
    val importeIgv: BigDecimal? = null,
    val importePercepcion: BigDecimal? = null,
    val importeDescuentosPaqueteVolumen: BigDecimal? = null,
    val importeDescuentos: BigDecimal? = null,
    val porcentajeDescuentoPaqueteVolumen: BigDecimal ? = null,
    val importeIsc: BigDecimal? = null,
    val importeIvap: BigDecimal? = null
)
