/*
 * Immutable code-and-description pair; data-class equality and hashing compare both strings.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Sede(
    val codigoSede: String,
    val descripcionSede: String
)
