/*
 * Immutable value holder for one location with a start time, an end time and a duration in
 * seconds.
 */
package com.dalretor.appsupervisor.data.model.tracking.response

data class GroupedLocationResponse(
    val latitude: Double,
    val longitude: Double,
    val startTime: String,
    val endTime: String,
    val durationInSeconds: Long,
    val isOutsideRoute: Boolean,
    val status: String,
    val customerCode: String,
    val establishmentCode: String
)
