/*
 * Joins one CARRITOHEADER to its list of CARRITODETAILVENDEDOR lines, so a whole cart travels as
 * one value.
 */
package com.dalretor.appsupervisor.data.model.supervisor.dbtype

data class CARRITO(
    val cabecera: CARRITOHEADER,
    val detalleCarrito: List<CARRITODETAILVENDEDOR>
)
