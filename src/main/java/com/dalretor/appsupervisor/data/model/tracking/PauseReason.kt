/*
 * Immutable pair of an identifier and a pause reason text.
 */
package com.dalretor.appsupervisor.data.model.tracking

data class PauseReason(
        val id: String,
        val reason: String
)
