/*
 * Turns calls to the tracking API into suspend functions that return a Kotlin Result instead of
 * throwing, covering modalities, locations, pause reasons and pauses. Each method makes one call
 * on the injected service, checks the Retrofit response, and either returns its data or wraps an
 * error message in an Exception. All of them catch exceptions and return them as failures. Two
 * failure styles exist: the modality and pause list lookups parse the error body with Gson, while
 * the rest read the message from the success body. The class holds no state besides the service,
 * and no call order is enforced.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.google.gson.Gson
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.tracking.PauseReason
import com.dalretor.appsupervisor.data.model.tracking.request.EndModalityRequest
import com.dalretor.appsupervisor.data.model.tracking.request.EndPauseRequest
import com.dalretor.appsupervisor.data.model.tracking.request.SaveLocationRequest
import com.dalretor.appsupervisor.data.model.tracking.request.StartModalityRequest
import com.dalretor.appsupervisor.data.model.tracking.request.StartPauseRequest
import com.dalretor.appsupervisor.data.model.tracking.response.GroupedLocationResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse
import com.dalretor.appsupervisor.data.model.tracking.response.ModalityResponse
import com.dalretor.appsupervisor.data.model.tracking.response.PauseResponse
import com.dalretor.appsupervisor.data.network.TrackingApiService

/**
 * Holds only the API service, so each call is independent and keeps nothing between calls.
 */
class  TrackingRepository(
    private val trackingApiService: TrackingApiService
) {

    suspend fun findModalityByUserCodeAndDate(
        userCode: String,
        date: String
    ): Result<List<ModalityResponse>> {
        // Success here depends only on the HTTP status, so a 2xx reply whose result says success
        // false still comes back as a list, empty when body or data is null.
        return try {
            val response = trackingApiService.findModalityByUserCodeAndDate(userCode, date)
            Log.e("TrackingRepository", "findModalityByUserCodeAndDate: $response")
            if (response.isSuccessful) {
                val apiResponse = response.body()
                val modalities = apiResponse?.result?.data ?: emptyList()
                Result.success(modalities)
            } else {
                // The error body is read into a string once, because an OkHttp response body can
                // be consumed only one time, and the same text is used for parsing and as the
                // fallback message.
                val errorBody = response.errorBody()?.string()
                val apiResponse = errorBody?.let {
                    // A body that Gson cannot parse into ApiResponse throws here, and the outer
                    // catch then returns that parse exception rather than the server text.
                    Gson().fromJson(it, ApiResponse::class.java)
                }
                // The parsed message is used only when result.success is exactly false. For
                // example, a 404 with {"result":{"success":false,"message":"X"}} fails with "X",
                // while a null result or success field falls through to the raw body text.
                if (apiResponse != null && apiResponse.result?.success == false) {
                    Log.e("TrackingRepository", "Error: ${apiResponse.result?.message}")
                    Result.failure(Exception(apiResponse.result?.message))
                } else {
                    val errorMessage = errorBody ?: "Unknown error"
                    Log.e("TrackingRepository", "Error: $errorMessage")
                    Result.failure(Exception(errorMessage))
                }
            }
        } catch (e: Exception) {
            Log.e("TrackingRepository", "Excepción en la solicitud: ${e.message}")
            Result.failure(e)
        }
    }// 🔹 Iniciar modalidad
    /**
     * Succeeds only when the HTTP status is 2xx and result.success is true. The Void? payload is
     * always null, so callers only check isSuccess.
     */
    suspend fun startModality(request: StartModalityRequest): Result<Void?> {
        Log.d("TrackingRepository", "startModality: $request")
        return try {
            val response = trackingApiService.startModality(request)
            Log.d("TrackingRepository", "startModality: $response")
            if (response.isSuccessful && response.body()?.result?.success == true) {
                Result.success(null)
            } else {
                // Retrofit leaves body() null for non-2xx replies, so an HTTP error always gets
                // the default message here. Only a 2xx reply with success not true can supply a
                // server message.
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Log.d("TrackingRepository", "startModality: ${e.message}")
            Result.failure(e)
        }
    }

    // 🔹 Finalizar modalidad
    suspend fun endModality(request: EndModalityRequest): Result<Void?> {
        // Follows the same two-part success check as startModality but logs only the response, not
        // the request or exceptions.
        return try {
            val response = trackingApiService.endModality(request)
            Log.d("TrackingRepository", "endModality: $response")
            if (response.isSuccessful && response.body()?.result?.success == true) {
                Result.success(null)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendLocation(request: SaveLocationRequest): Result<Void?> {
        return try {
            // Nothing is logged on any path, so failures show up only through the returned Result.
            val response = trackingApiService.sendLocation(request)
            if (response.isSuccessful && response.body()?.result?.success == true) {
                Result.success(null)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun findLocationsByUserCodeAndDate(userCode: String, date: String): Result<List<LocationResponse>> {
        return try {
            val response = trackingApiService.findLocationsByUserCodeAndDate(userCode, date)
            // Unlike the modality lookup, this also requires result.success true, and it takes no
            // message from the error body on HTTP failures.
            if (response.isSuccessful && response.body()?.result?.success == true) {
                // The body is read a second time after the check, and null data becomes an empty
                // list, so an empty day and a missing field look the same to callers.
                val locations = response.body()?.result?.data ?: emptyList()
                Log.d("TrackingRepository", "findLocationsByUserCodeAndDate: $locations")
                Result.success(locations)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 🔹 Obtener ubicaciones agrupadas por proximidad
    suspend fun findGroupedLocationsByProximity(userCode: String, date: String): Result<List<GroupedLocationResponse>> {
        return try {
            val response = trackingApiService.findGroupedLocationsByProximity(userCode, date)
            // Uses the same check as the plain location lookup. Grouping by proximity is done by
            // the server, and the list is passed through unchanged.
            if (response.isSuccessful && response.body()?.result?.success == true) {
                val groupedLocations = response.body()?.result?.data ?: emptyList()
                Log.d("TrackingRepository", "findGroupedLocationsByProximity: $groupedLocations")
                Result.success(groupedLocations)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 🔹 Obtener razones de pausa
    suspend fun getPauseReasons(): Result<List<PauseReason>> {
        return try {
            val response = trackingApiService.getPauseReasons()
            Log.d("TrackingRepository", "getPauseReasons: $response")
            // Only the HTTP status is checked, so a 2xx reply with success false still yields the
            // data, or an empty list when data is null.
            if (response.isSuccessful) {
                val reasons = response.body()?.result?.data ?: emptyList()
                Result.success(reasons)
            } else { 
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 🔹 Obtener pausas por usuario y fecha
    suspend fun findPausesByUserCodeAndDate(userCode: String, date: String): Result<List<PauseResponse>> {
        return try {
            val response = trackingApiService.findPausesByUserCodeAndDate(userCode, date)
            Log.d("TrackingRepository", "findPausesByUserCodeAndDate: $response")
            // Mirrors findModalityByUserCodeAndDate: HTTP status alone decides success, and
            // failures go through the same Gson error-body parsing and raw-text fallback.
            if (response.isSuccessful) {
                val pauses = response.body()?.result?.data ?: emptyList()
                Result.success(pauses)
            } else {
                val errorBody = response.errorBody()?.string()
                val apiResponse = errorBody?.let {
                    Gson().fromJson(it, ApiResponse::class.java)
                }
                if (apiResponse != null && apiResponse.result?.success == false) {
                    Log.e("TrackingRepository", "Error: ${apiResponse.result?.message}")
                    Result.failure(Exception(apiResponse.result?.message))
                } else {
                    val errorMessage = errorBody ?: "Unknown error"
                    Log.e("TrackingRepository", "Error: $errorMessage")
                    Result.failure(Exception(errorMessage))
                }
            }
        } catch (e: Exception) {
            Log.e("TrackingRepository", "Excepción en la solicitud: ${e.message}")
            Result.failure(e)
        }
    }

    // 🔹 Iniciar pausa
    suspend fun startPause(request: StartPauseRequest): Result<Void?> {
        // The request is logged before the call, so it appears in the log even when the call
        // throws. The exception itself is not logged.
        Log.d("TrackingRepository", "startPause: $request")
        return try {
            val response = trackingApiService.startPause(request)
            Log.d("TrackingRepository", "startPause: $response")
            if (response.isSuccessful && response.body()?.result?.success == true) {
                Result.success(null)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 🔹 Finalizar pausa
    suspend fun endPause(request: EndPauseRequest): Result<Void?> {
        // Requires both a 2xx status and result.success true, like startPause, and logs nothing on
        // either path.
        return try {
            val response = trackingApiService.endPause(request)
            if (response.isSuccessful && response.body()?.result?.success == true) {
                Result.success(null)
            } else {
                Result.failure(Exception(response.body()?.result?.message ?: "Error en la solicitud"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
