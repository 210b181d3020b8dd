/*
 * Holds a user code, end coordinates as Doubles, and an end time.
 */
package com.dalretor.appsupervisor.data.model.tracking.request

data class EndPauseRequest(
    val userCode: String,
    val endLatitude: Double,
    val endLongitude: Double,
    val endTime: String
)
