/*
 * Route client record with Double latitude and longitude, a hizoPedido flag and its codigoRuta.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class ClienteRutaResponse(
    val codigo: String,
    val nombre: String,
    val direccion: String,
    val latitud: Double,
    val longitud: Double,
    val hizoPedido: Boolean,
    val codigoRuta: String
)
