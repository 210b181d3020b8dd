/*
 * Immutable record of a user's mode, with status and start and end coordinates and times.
 */
package com.dalretor.appsupervisor.data.model.tracking

import java.time.LocalDateTime

/**
 * Both end fields are required and not nullable.
 */
data class Modality(
        val id: String,
        val mode: String,
        val status: String,
        val userCode: String,
        val startLatitude: String,
        val startLongitude: String,
        val endLatitude: String,
        val endLongitude: String,
        val startTime: LocalDateTime,
        val endTime: LocalDateTime
)
