/*
 * Immutable route value pairing a code and description with its Geovalla list.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Ruta(
    val codigoRuta: String,
    val descripcionRuta: String,
    val geovallas: List<Geovalla>
)
