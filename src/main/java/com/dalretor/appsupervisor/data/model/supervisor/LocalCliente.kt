package com.dalretor.appsupervisor.data.model.supervisor

data class LocalCliente(
    val codigoLocalCliente: String,
    val direccionLocalCliente: String
)
