/*
 * Immutable record of one mode session with start and end coordinates and times.
 */
package com.dalretor.appsupervisor.data.model.tracking.response

/**
 * endTime is nullable, but the end coordinates are not.
 */
data class ModalityResponse(
    val id: String,
    val mode: String,
    val status: String,
    val userCode: String,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double,
    val endLongitude: Double,
    val startTime: String,
    val endTime: String?
)
