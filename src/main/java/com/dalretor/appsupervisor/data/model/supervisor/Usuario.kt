/*
 * Pairs a usuario string with a nombreUsuario string as one immutable value.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Usuario(
    val usuario: String,
    val nombreUsuario: String
)
