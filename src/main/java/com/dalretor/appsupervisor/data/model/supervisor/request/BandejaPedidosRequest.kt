/*
 * Groups usuarioSupervisor, fecha and codigoEstado; fecha is a plain String with no format check
 * here.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class BandejaPedidosRequest(
    val usuarioSupervisor: String,
    val fecha: String,
    val codigoEstado: String,
)
