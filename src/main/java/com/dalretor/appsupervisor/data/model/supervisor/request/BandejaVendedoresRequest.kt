/*
 * Pairs usuarioSupervisor with codigoMesa as one immutable value with non-null fields.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class BandejaVendedoresRequest(
    val usuarioSupervisor: String,
    val codigoMesa: String,
)
