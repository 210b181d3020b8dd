/*
 * Holds one pause as the server returns it: a PauseReason, the user code, start and end
 * coordinates, start and end times kept as unparsed strings, and a finished flag.
 */
package com.dalretor.appsupervisor.data.model.tracking.response

import com.dalretor.appsupervisor.data.model.tracking.PauseReason

data class  PauseResponse (
    val id: String,
    val reason: PauseReason,
    val userCode: String,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double,
    val endLongitude: Double,
    val startTime: String,
    val endTime: String,
    val isFinished: Boolean
)
