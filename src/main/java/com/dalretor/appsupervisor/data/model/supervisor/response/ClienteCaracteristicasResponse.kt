package com.dalretor.appsupervisor.data.model.supervisor.response

/**
 * Flags de características del cliente:
 * - tienePedidoHoy: hay pedido(s) hoy
 * - tieneNoPedidoHoy: hay "no pedido" hoy
 * - tieneTelefono / tieneCorreo / tieneCoordenadas
 */
data class ClienteCaracteristicasResponse(
    val codigoCliente: String,
    val estado: String,
    val estadoLocal: String,
    val nombreCliente: String,
    val direccionFacturacion: String,
    val tienePedidoHoy: Boolean,
    val tieneNoPedidoHoy: Boolean,
    val tieneTelefono: Boolean,
    val tieneCorreo: Boolean,
    val tieneCoordenadas: Boolean
)
