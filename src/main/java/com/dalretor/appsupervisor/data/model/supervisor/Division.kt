/*
 * Pairs codigoDivision with descripcionDivision, both required non-null strings.
 */
package com.dalretor.appsupervisor.data.model.supervisor

data class Division(
    val codigoDivision: String,
    val descripcionDivision: String
)
