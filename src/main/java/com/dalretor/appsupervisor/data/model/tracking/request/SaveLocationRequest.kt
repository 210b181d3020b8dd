/*
 * Carries one location sample: coordinates, speed, battery level, status, time, user and app
 * codes, plus route codes.
 */
package com.dalretor.appsupervisor.data.model.tracking.request

data class SaveLocationRequest(
    val latitude: Double,
    val longitude: Double,
    val timestamp: String,
    val userCode: String,
    val routeCodes: List<String>,
    val speed: Double,
    val batteryLevel: Int,
    val status: String,
    val codeApp: String

)
