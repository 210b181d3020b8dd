/*
 * Holds a mode, status and user code, with start coordinates as Doubles and a start time.
 */
package com.dalretor.appsupervisor.data.model.tracking.request

data class StartModalityRequest(
    val mode: String,
    val status: String,
    val userCode: String,
    val startLatitude: Double,
    val startLongitude: Double,
    val startTime: String
)
