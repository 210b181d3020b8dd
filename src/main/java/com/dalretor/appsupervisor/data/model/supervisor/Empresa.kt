/*
 * Pairs codigoEmpresa with descripcionEmpresa; as a data class, equality compares both strings.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Empresa (
    val codigoEmpresa: String,
    val descripcionEmpresa: String
)
