/*
 * Holds one seller's order statistics as an immutable data class: user and seller identity,
 * placement through the Empresa, Sede, Almacen, Mesa, Canal and Division models, route list, block
 * status, and order counts and amounts per state.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

import com.dalretor.appsupervisor.data.model.supervisor.Almacen
import com.dalretor.appsupervisor.data.model.supervisor.Canal
import com.dalretor.appsupervisor.data.model.supervisor.Division
import com.dalretor.appsupervisor.data.model.supervisor.Empresa
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.Sede
import java.math.BigDecimal

/**
 * Each order state has both an Int count and a BigDecimal amount, so totals stay exact decimals;
 * rutas is the only nullable field, so callers must handle null.
 */
data class VendedorEstadisticasResponse(
    val usuario: String,
    val nombreUsuario: String,
    val codigoVendedor: String,
    val empresa: Empresa,
    val sede: Sede,
    val almacen: Almacen,
    val mesa: Mesa,
    val canal: Canal,
    val division: Division,
    val rutas: List<String>?,
    val cantidadPedidosIngresados: Int,
    val cantidadPedidosAprobados: Int,
    val cantidadPedidosRechazados: Int,
    val estaBloqueado: Boolean,
    val montoPedidosIngresados: BigDecimal,
    val montoPedidosAprobados: BigDecimal,
    val montoPedidosRechazados: BigDecimal
)
