/*
 * Holds a Canal's code together with its description.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Canal(
    val codigoCanal: String,
    val descripcionCanal: String
)
