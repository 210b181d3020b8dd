/*
 * Declares the Retrofit endpoints for a user's daily tracking. These cover lookups of modalities,
 * pauses, raw locations and proximity-grouped locations by user code and date, the list of pause
 * reasons, and calls that start and end modalities and pauses or save a location. Every method is
 * a suspend function returning a Response that wraps an ApiResponse, so callers check the HTTP
 * status and the body envelope separately.
 */
package com.dalretor.appsupervisor.data.network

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

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface TrackingApiService {

    /**
     * Retrofit adds both arguments as query parameters, so the request has the form
     * modalities/by-user?userCode=X&date=Y, with the date string sent exactly as given.
     */
    @GET("modalities/by-user")
    suspend fun findModalityByUserCodeAndDate(
        @Query("userCode") userCode: String,
        @Query("date") date: String
    ): Response<ApiResponse<List<ModalityResponse>>>

    @GET("pauses/by-user")
    suspend fun findPausesByUserCodeAndDate(
        @Query("userCode") userCode: String,
        @Query("date") date: String
    ): Response<ApiResponse<List<PauseResponse>>>

    @GET("locations/by-user")
    suspend fun findLocationsByUserCodeAndDate(
        @Query("userCode") userCode: String,
        @Query("date") date: String
    ): Response<ApiResponse<List<LocationResponse>>>

    /**
     * Takes the same two parameters as the plain location lookup but is decoded into
     * GroupedLocationResponse items instead of single locations.
     */
    @GET("locations/grouped/by-proximity")
    suspend fun findGroupedLocationsByProximity(
        @Query("userCode") userCode: String,
        @Query("date") date: String
    ): Response<ApiResponse<List<GroupedLocationResponse>>>

    @GET("pause-reasons")
    suspend fun getPauseReasons(): Response<ApiResponse<List<PauseReason>>>

    /**
     * Start calls use POST and the matching end calls use PUT. With Void as the payload type, the
     * caller learns the outcome only from the HTTP status and the envelope.
     */
    @POST("modalities/start")
    suspend fun startModality(
        @Body request: StartModalityRequest
    ): Response<ApiResponse<Void>>

    @PUT("modalities/end")
    suspend fun endModality(
        @Body request: EndModalityRequest
    ): Response<ApiResponse<Void>>

    @POST("pauses/start")
    suspend fun startPause(
        @Body request: StartPauseRequest
    ): Response<ApiResponse<Void>>

    @PUT("pauses/end")
    suspend fun endPause(
        @Body request: EndPauseRequest
    ): Response<ApiResponse<Void>>


    @POST("locations")
    suspend fun sendLocation(@Body request: SaveLocationRequest): Response<ApiResponse<Void>>

}
