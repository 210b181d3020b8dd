package com.dalretor.appsupervisor.data.model.supervisor

data class Geovalla(
    val latitud: Double,
    val longitud: Double
)
