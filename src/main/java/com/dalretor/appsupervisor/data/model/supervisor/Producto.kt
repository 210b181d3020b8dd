/*
 * Immutable product record; stock and prices are BigDecimal so decimal amounts stay exact, and
 * esBonificacion is an Int rather than a Boolean.
 */
package com.dalretor.appsupervisor.data.model.supervisor

import java.math.BigDecimal

data class Producto(
    val codigoProducto: String,
    val descripcionProducto: String,
    val unidadMedidaProducto: String,
    val urlImagen: String,
    val stockDisponible: BigDecimal,
    val precioSugerido: BigDecimal,
    val precioBase: BigDecimal,
    val tipoProducto: String,
    val esBonificacion: Int
)
