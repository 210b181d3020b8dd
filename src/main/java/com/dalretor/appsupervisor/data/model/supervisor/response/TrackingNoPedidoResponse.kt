/*
 * Carries one no-order record: its reason, client name, Double coordinates, date as text and a
 * nullable idRelacion.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class TrackingNoPedidoResponse(
    val motivoNoPedido: String,
    val nombreCliente: String,
    val latitud: Double,
    val longitud: Double,
    val fechaNoPedido: String,
    val idRelacion: String?
)
