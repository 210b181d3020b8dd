/*
 * Holds a CondicionPago's code together with its description.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class CondicionPago(
    val codigoCondicionPago: String,
    val descripcionCondicionPago: String
)
