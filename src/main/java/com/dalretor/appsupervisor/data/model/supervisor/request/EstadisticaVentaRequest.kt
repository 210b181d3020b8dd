/*
 * Bundles filter codes where empresas, sedes and divisiones are required, while vendedor, mesas,
 * canales and periodo may be null.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class EstadisticaVentaRequest(
    val codigoVendedor: String?,
    val codigosEmpresas: String,
    val codigosSedes: String,
    val codigosMesas: String?,
    val codigosCanales: String?,
    val periodo: String?,
    val codigosDivisiones: String
)
