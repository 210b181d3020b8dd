/*
 * Immutable record of one tracked user position, with speed, status and a flag for being outside
 * the route.
 */
package com.dalretor.appsupervisor.data.model.tracking

import java.time.LocalDateTime

/**
 * Coordinates stay strings, so callers must parse them before doing any math.
 */
data class Location(
        val id: String,
        val latitude: String,
        val longitude: String,
        val timestamp: LocalDateTime,
        val userCode: String,
        val routeCode:  String,
        val speed: Double,
        val status: String,
        val codeApp: String,
        val isOutsideRoute: Boolean,
        val relationId: String
)
