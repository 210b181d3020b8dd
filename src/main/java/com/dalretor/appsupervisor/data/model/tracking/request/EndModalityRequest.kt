/*
 * Holds a status, user code, end time and end coordinates, with the coordinates kept as strings.
 */
package com.dalretor.appsupervisor.data.model.tracking.request

data class EndModalityRequest(
    val status: String,
    val userCode: String,
    val endLatitude: String,
    val endLongitude: String,
    val endTime: String
)
