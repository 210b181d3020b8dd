/*
 * Immutable record that bundles header text fields, several referenced entity objects, BigDecimal
 * totals, latitude and longitude kept as strings, and a list of detail lines.
 */
package com.dalretor.appsupervisor.data.model.supervisor

import java.math.BigDecimal

/**
 * Being a data class, equality and copy cover every field, including the whole detail list. Only
 * the properties typed with "?" may be null.
 */
data class Pedido(
    val numeroPedido:String?,
    val estadoPedido:String?,
    val fechaPedido:String?,
    val codigoCarrito:String,
    val direccionDespacho:String?,
    val codigoApp:String,
    val usuario:String,
    val empresa:Empresa,
    val sede: Sede,
    val almacen: Almacen,
    val mesa: Mesa,
    val vendedor: Vendedor,
    val condicionPago: CondicionPago?,
    val tipoDocumento: TipoDocumento,
    val canal: Canal,
    val division: Division,
    val cliente: Cliente,
    val localCliente: LocalCliente?,
    val totalPedido: BigDecimal,
    val totalDescuento: BigDecimal,
    val totalDescuentoPaqueteVolumen: BigDecimal,
    val totalFlete: BigDecimal,
    val totalIgv: BigDecimal?,
    val totalPercepcion: BigDecimal?,
    val latitud:String,
    val longitud:String,
    val detallePedido: List<DetallePedido>
)
