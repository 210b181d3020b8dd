/*
 * Holds six required codes as one immutable value; none of them may be null.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class RutasVendedorRequest(
    val codigoEmpresa: String,
    val codigoSede: String,
    val codigoVendedor: String,
    val codigoCanal: String,
    val codigoMesa: String,
    val codigoDivision: String
)
