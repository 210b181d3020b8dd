/*
 * Holds an Almacen's code, its description and its locality code.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Almacen(
    val codigoAlmacen: String,
    val descripcionAlmacen: String,
    val codigoLocalidad: String
)
