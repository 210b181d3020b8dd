/*
 * Ties one codigoVendedor to its Empresa, Sede, Almacen, Canal, Mesa and Division, with all route
 * codes kept in a single String.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Vendedor(
    val codigoVendedor: String,
    val empresa: Empresa,
    val sede: Sede,
    val almacen: Almacen,
    val canal: Canal,
    val mesa: Mesa,
    val division: Division,
    val codigosRuta: String,
    val usuario: String,
    val nombreUsuario: String
)
