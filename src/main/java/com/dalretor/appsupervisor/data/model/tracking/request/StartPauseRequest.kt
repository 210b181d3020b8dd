/*
 * Holds a pause reason id, user code, start coordinates as Doubles, and a start time.
 */
package com.dalretor.appsupervisor.data.model.tracking.request

data class StartPauseRequest(
    val pauseReasonId: String,
    val userCode: String,
    val startLatitude: Double,
    val startLongitude: Double,
    val startTime: String
)
