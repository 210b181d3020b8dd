package com.dalretor.appsupervisor.data.model.supervisor

/**
 * ruta, listaPrecio and condicionesPago come with the customer looked up for an order; the orders
 * tray may leave them out.
 */
data class LocalCliente(
    val codigoLocalCliente: String,
    val direccionLocalCliente: String,
    val ruta: Ruta? = null,
    val listaPrecio: ListaPrecio? = null,
    val condicionesPago: List<CondicionPago>? = null
)
