package com.dalretor.appsupervisor.data.model.supervisor

data class Mesa(
    val codigoMesa: String,
    val descripcionMesa: String
)
