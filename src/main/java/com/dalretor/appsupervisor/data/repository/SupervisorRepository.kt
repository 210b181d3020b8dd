/*
 * Turns supervisor API calls into Kotlin Result values, so callers check success or failure
 * instead of catching exceptions. Table and channel lookups read an HTTP response and need a
 * successful status and a body. They then need the body's result success flag before returning its
 * data list. Blocking a seller reads the parsed body directly and returns the server's message
 * rather than its data.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.Canal
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.network.SupervisorApiService

class SupervisorRepository(private val apiService: SupervisorApiService) {

    /**
     * Failure comes from three layers: a thrown exception, a bad status or empty body, or a body
     * whose result flag is not true.
     */
    suspend fun fetchTables(usuarioSupervisor: String): Result<List<Mesa>> {
        return try {
            val response = apiService.fetchTables(usuarioSupervisor)

            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()
                if (apiResponse?.result?.success == true) {
                    // A successful result with null data yields an empty list, so callers cannot
                    // tell it apart from zero tables.
                    val mesas = apiResponse.result.data ?: emptyList()
                    return Result.success(mesas)
                }
                // The server's message is used when present; the fixed text only when it is null.
                return Result.failure(Exception(apiResponse?.result?.message ?: "Error desconocido"))
            } else {
                return Result.failure(Exception("Error en la petición de mesas"))
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun fetchChannels(usuarioSupervisor: String): Result<List<Canal>> {
        return try {
            val response = apiService.fetchChannels(usuarioSupervisor)

            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()
                if (apiResponse?.result?.success == true) {
                    // As with tables, null data becomes an empty list.
                    val canales = apiResponse.result.data ?: emptyList()
                    return Result.success(canales)
                }
                return Result.failure(Exception(apiResponse?.result?.message ?: "Error desconocido"))
            } else {
                return Result.failure(Exception("Error en la petición de canales"))
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun blockSellerAccess(usuarioVendedor: String): Result<String> {
        Log.d("SupervisorRepository", usuarioVendedor)

        return try {
            val response = apiService.blockSellerAccess(usuarioVendedor)

            Log.d("SupervisorRepository", response.toString())
            // Success also needs non-null data, yet the data is dropped and only the message is
            // returned, with a fallback text when it is null.
            if (response.result.success) {
                if (response.result.data == null) {
                    return Result.failure(Exception(response.result.message))
                }
                Result.success(response.result.message ?: "Operación exitosa")
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
