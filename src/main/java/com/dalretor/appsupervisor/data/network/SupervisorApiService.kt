/*
 * Declares the supervisor endpoints: profile data, the supervisor's mesas and canales, and
 * blocking a seller's access. The three fetch calls return a Retrofit Response, so HTTP errors
 * come back as a value with a status code. blockSellerAccess returns the body directly, so its
 * failures are thrown.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.Canal
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.Supervisor
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface SupervisorApiService {

    @GET("supervisor/{usuarioSupervisor}")
    suspend fun fetchSupervisorData(
        @Path("usuarioSupervisor") usuarioSupervisor: String
    ): Response<ApiResponse<Supervisor>>

    @GET("supervisor/mesas/{usuarioSupervisor}")
    suspend fun fetchTables(
        @Path("usuarioSupervisor") usuarioSupervisor: String
    ): Response<ApiResponse<List<Mesa>>>

    @GET("supervisor/canales/{usuarioSupervisor}")
    suspend fun fetchChannels(
        @Path("usuarioSupervisor") usuarioSupervisor: String
    ): Response<ApiResponse<List<Canal>>>

    /**
     * This PUT carries no body. The seller user goes in the path and a Boolean result comes back
     * in the wrapper.
     */
    @PUT("supervisor/bloquear-acceso/{usuarioVendedor}")
    suspend fun blockSellerAccess(
        @Path("usuarioVendedor") usuarioVendedor: String
    ): ApiResponse<Boolean>
}
