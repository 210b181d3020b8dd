/*
 * Pairs codigoEstado with descripcionEstado; equals and hashCode use both strings.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Estado (
    val codigoEstado: String,
    val descripcionEstado: String
)
