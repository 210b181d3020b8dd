/*
 * Carries five assignment code fields, each held as one String rather than a collection.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class AsignacionesResponse(
    val codigosEmpresas: String,
    val codigosSedes: String,
    val codigosMesas: String,
    val codigosCanales: String,
    val codigosDivisiones: String
)
