/*
 * Holds one immutable header record of plain values, all strings apart from the single integer
 * isEditar, with no defaults or checks.
 */
package com.dalretor.appsupervisor.data.model.supervisor.dbtype

/**
 * None of the twenty-five parameters is nullable or has a default, so every caller must supply
 * each one; the generated equals compares all of them.
 */
data class CARRITOHEADER(
    val idCarrito:String,
    val codEmpresa:String,
    val codSede:String,
    val codMesa:String ,
    val codLocalidad:String ,
    val codAlmacen:String ,
    val codVendedor:String ,
    val codLocal:String ,
    val codRuta:String ,
    val codCliente:String ,
    val codCondicion:String,
    val usuario:String ,
    val codLista:String ,
    val codCanal:String ,
    val codTipoDoc:String ,
    val codApp:String ,
    val idCarritoEdit:String,
    val nroPedidoRef:String,
    val placa:String,
    val seriepre:String ,
    val motivoRef:String,
    val x:String ,
    val y:String ,
    val isEditar :Int,
    val usuarioVendedor :String
)
