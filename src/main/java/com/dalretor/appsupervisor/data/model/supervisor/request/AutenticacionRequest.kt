/*
 * Bundles usuario and clave into one immutable value; neither field accepts null.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class AutenticacionRequest(
    val usuario: String,
    val clave: String,
)
