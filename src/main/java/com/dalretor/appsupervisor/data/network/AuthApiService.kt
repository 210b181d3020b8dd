/*
 * Declares the single login call, which posts an AutenticacionRequest to the autenticacion path.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.request.AutenticacionRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.AutenticacionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {


    @POST("autenticacion")
    suspend fun login(@Body request: AutenticacionRequest): Response<ApiResponse<AutenticacionResponse>>
}
