/*
 * Immutable data class grouping eight non-null String codes into one request value, so every code
 * must be supplied at construction.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class TomaPedidoProductoRequest(
    val codigoEmpresa: String,
    val codigoSede: String,
    val codigoCanal: String,
    val usuarioVendedor: String,
    val codigoListaPrecio: String,
    val codigoCondicionPago: String,
    val codigoCliente: String,
    val codigoAlmacen: String
)
