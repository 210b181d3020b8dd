/*
 * Generic response envelope that nests payload T inside a result carrying status fields.
 */
package com.dalretor.appsupervisor.data.model.supervisor.response

data class ApiResponse<T>(
    val result: Result<T>
) {
    data class Result<T>(
        val success: Boolean,
        val message: String?,
        val errors: String?,
        val data: T
    )
}
