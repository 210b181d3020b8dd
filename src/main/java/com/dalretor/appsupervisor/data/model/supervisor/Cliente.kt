/*
 * Holds a Cliente's identity, billing address, DNI, RUC and phone fields, plus its LocalCliente
 * and Almacen lists.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Cliente(
    val codigoCliente: String,
    val nombreCliente: String,
    val direccionFacturacion: String,
    val dni: String,
    val ruc: String,
    val telefono: String,
    val localesCliente: List<LocalCliente>,
    val almacenes: List<Almacen>
)
