/*
 * Three non-null String fields: usuario, nombreUsuario and token.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class AutenticacionResponse(
    val usuario: String,
    val nombreUsuario: String,
    val token: String
)
