/*
 * Immutable data class of four non-null String codes, with generated equals, hashCode and copy.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class TomaPedidoClienteRequest(
    val codigoCliente: String,
    val codigoEmpresa: String,
    val codigoSede: String,
    val codigoDivision: String
)
