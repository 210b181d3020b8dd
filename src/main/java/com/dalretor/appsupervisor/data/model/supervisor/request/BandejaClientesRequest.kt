/*
 * Carries three non-null code strings as one value compared field by field.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class BandejaClientesRequest(
    val codigoEmpresa: String,
    val codigoSede: String,
    val codigoDivision: String
)
