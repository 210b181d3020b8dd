/*
 * Immutable record of one timestamped location point with speed, user and route codes.
 */
package com.dalretor.appsupervisor.data.model.tracking.response

/**
 * orderNumber, customerName and reasonNoOrder default to null, so callers may leave them out.
 */
data class LocationResponse(
    val latitude: Double,
    val longitude: Double,
    val timestamp: String,
    val userCode: String,
    val routeCode: String,
    val status: String,
    val speed: Double,
    val customerCode: String?,
    val establishmentCode: String?,
    val isOutsideRoute: Boolean,
    val relationId: String?,
    val orderNumber: String? = null,
    val customerName: String? = null,
    val reasonNoOrder: String? = null
)
