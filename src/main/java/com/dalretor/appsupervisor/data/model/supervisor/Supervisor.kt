/*
 * Immutable supervisor record in which each codigos field is one String rather than a list, so any
 * splitting into separate codes happens elsewhere.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Supervisor(
    val usuario: String,
    val nombreUsuario: String,
    val codigoSupervisor: String,
    val codigosEmpresas: String,
    val codigosSedes: String,
    val codigosCanales: String,
    val codigosMesas: String,
    val codigosDivisiones: String
)
