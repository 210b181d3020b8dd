/*
 * Holds one order line: a Producto, an Int quantity and BigDecimal amounts, all non-null, so every
 * field must be supplied when it is built.
 */
package com.dalretor.appsupervisor.data.model.supervisor

import java.math.BigDecimal

data class DetallePedido(
    val producto: Producto,
    val cantidad: Int,
    val importeTotal: BigDecimal,
    val importeIgv: BigDecimal,
    val importePercepcion: BigDecimal,
    val importeDescuentosPaqueteVolumen: BigDecimal,
    val importeDescuentos: BigDecimal,
    val importeIsc: BigDecimal,
    val importeIvap: BigDecimal
)
