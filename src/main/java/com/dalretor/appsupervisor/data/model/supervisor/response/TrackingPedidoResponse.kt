/*
 * Carries one placed order: its number, date as text, client name, Double coordinates and a
 * nullable idRelacion.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class TrackingPedidoResponse(
    val numeroPedido: String,
    val fechaPedido: String,
    val nombreCliente: String,
    val latitud: Double,
    val longitud: Double,
    val idRelacion: String?
)
