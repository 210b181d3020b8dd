/*
 * Declares the Retrofit endpoints for a tracking map: orders, customers, no-order records and
 * route perimeters, each filtered by codes passed as query parameters. Unlike the other tracking
 * service, these methods return the ApiResponse body itself rather than a Response. Retrofit
 * therefore throws an HttpException on a non-2xx status, and callers must catch it instead of
 * inspecting a status code.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface TrackingMapaApiService {

    @GET("tracking/pedidos")
    suspend fun getTrackingOrders(
        @Query("codigoVendedor") codigoVendedor: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoMesa") codigoMesa: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoDivision") codigoDivision: String
    ): ApiResponse<List<TrackingPedidoResponse>>

    /**
     * Takes the same six filters as the order lookup, plus codigosRuta, which carries all route
     * codes in a single string query value.
     */
    @GET("tracking/clientes")
    suspend fun getTrackingCustomers(
        @Query("codigoVendedor") codigoVendedor: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoMesa") codigoMesa: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoDivision") codigoDivision: String,
        @Query("codigosRuta") codigosRuta: String
    ): ApiResponse<List<ClienteRutaResponse>>

    @GET("tracking/no-pedidos")
    suspend fun getTrackingNoOrders(
        @Query("codigoVendedor") codigoVendedor: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoMesa") codigoMesa: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoDivision") codigoDivision: String
    ): ApiResponse<List<TrackingNoPedidoResponse>>

    /**
     * Needs only company, site and route codes. The codigoVendedor, codigoMesa, codigoCanal and
     * codigoDivision filters used by the other three calls are not sent here.
     */
    @GET("tracking/perimetros")
    suspend fun getTrackingPerimeters(
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigosRuta") codigosRuta: String
    ): ApiResponse<List<Ruta>>
}
