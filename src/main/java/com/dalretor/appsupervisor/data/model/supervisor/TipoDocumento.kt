/*
 * Immutable code-and-description pair; data-class equality and copy cover both fields.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class TipoDocumento(
    val codigoTipoDocumento: String,
    val descripcionTipoDocumento: String
)
