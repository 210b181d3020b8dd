/*
 * Holds a single order as a flat, immutable record: header codes for company, site, route, seller,
 * client and price list, monetary totals as BigDecimal, coordinates as strings, a battery level
 * and the product lines.
 */
package com.dalretor.appsupervisor.data.model.supervisor

import java.math.BigDecimal

/**
 * Every property is nullable and defaults to null, so a partial order can be built with named
 * arguments. The generated equals compares the totals with BigDecimal.equals, which checks scale
 * too, so 1.0 and 1.00 make two orders unequal.
 */
data class TomaPedido(
    val numeroPedido: String? = null,
    val estadoPedido: String? = null,
    val fechaPedido: String? = null,
    val codigoCarrito: String? = null,
    val direccionDespacho: String? = null,
    val codigoApp: String? = null,
    val usuario: String? = null,

    val telefono: String? = null,
    val codigoEmpresa: String? = null,
    val codigoSede: String? = null,
    val codigoAlmacen: String? = null,
    val codigoMesa: String? = null,

    val codigoRuta: String? = null,
    val codigoVendedor: String? = null,
    val codigoCondicionPago: String? = null,
    val codigoTipoDocumento: String? = null,
    val codigoCanal: String? = null,

    val codigoDivision: String? = null,
    val codigoLocalidad: String? = null,
    val codigoCliente: String? = null,
    val codigoListaPrecio: String? = null,
    val codigoLocalCliente: String? = null,


    val codigoSupervisor: String? = null,
    val totalPedido: BigDecimal? = null,
    val totalDescuento: BigDecimal? = null,
    val totalDescuentoPaqueteVolumen: BigDecimal? = null,
    val totalFlete: BigDecimal? = null,
    val totalIgv: BigDecimal? = null,
    val totalPercepcion: BigDecimal? = null,
    val latitud: String? = null,
    val longitud: String? = null,
    val batteryLevel: Int? = null,

    val detallePedido: List<DetalleTomaPedido>? = null // Detalles de los productos
)
