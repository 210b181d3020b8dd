/*
 * Immutable data class of seven non-null String codes; codigosRuta is a single String despite its
 * plural name.
 */
package com.dalretor.appsupervisor.data.model.supervisor.request

data class TrackingRequest(
    val codigoVendedor: String,
    val codigoEmpresa: String,
    val codigoSede: String,
    val codigoCanal: String,
    val codigoMesa: String,
    val codigoDivision: String,
    val codigosRuta: String
)
