package com.dalretor.appsupervisor.data.model.supervisor

data class ListaPrecio(
    val codigoListaPrecio: String
)
