/*
 * Declares the sales statistics endpoints: the available periods, overall statistics, statistics
 * by supplier, and a detail breakdown. The three statistics calls share one filter set, in which
 * every filter is a single String. Callers therefore build any multi-code value into that one
 * string themselves. Each call returns the ApiResponse wrapper directly, so HTTP failures surface
 * as exceptions.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.DetalleEstadisticaVentaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.EstadisticaVentaProveedorResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VentasEstadisticasResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface SaleApiService {

    /**
     * Takes no parameters and returns the periods as plain strings.
     */
    @GET("estadisticas-ventas/periodos")
    suspend fun fetchPeriods(): ApiResponse<List<String>>

    /**
     * codigoVendedor, codigosMesas and codigosCanales are nullable, and Retrofit omits them from
     * the query string when they are null. Companies, sites and divisions are required and always
     * sent.
     */
    @GET("estadisticas-ventas")
    suspend fun fetchSaleStatistics(
        @Query("codigoVendedor") codigoVendedor: String?,
        @Query("codigosEmpresas") codigosEmpresas: String,
        @Query("codigosSedes") codigosSedes: String,
        @Query("codigosMesas") codigosMesas: String?,
        @Query("codigosCanales") codigosCanales: String?,
        @Query("codigosDivisiones") codigosDivisiones: String

    ): ApiResponse<VentasEstadisticasResponse>

    /**
     * Uses the same filters as fetchSaleStatistics plus an optional periodo. When periodo is null
     * the parameter is left out of the request.
     */
    @GET("estadisticas-ventas/proveedor")
    suspend fun fetchSaleStatisticsBySupplier(
        @Query("codigoVendedor") codigoVendedor: String?,
        @Query("codigosEmpresas") codigosEmpresas: String,
        @Query("codigosSedes") codigosSedes: String,
        @Query("codigosMesas") codigosMesas: String?,
        @Query("codigosCanales") codigosCanales: String?,
        @Query("codigosDivisiones") codigosDivisiones: String,
        @Query("periodo") periodo: String?
    ): ApiResponse<EstadisticaVentaProveedorResponse>

    /**
     * Takes exactly the parameter list of the supplier call and differs only in its path and its
     * response type.
     */
    @GET("estadisticas-ventas/detalle")
    suspend fun fetchSaleStatisticsDetail(
        @Query("codigoVendedor") codigoVendedor: String?,
        @Query("codigosEmpresas") codigosEmpresas: String,
        @Query("codigosSedes") codigosSedes: String,
        @Query("codigosMesas") codigosMesas: String?,
        @Query("codigosCanales") codigosCanales: String?,
        @Query("codigosDivisiones") codigosDivisiones: String,
        @Query("periodo") periodo: String?
    ): ApiResponse<DetalleEstadisticaVentaResponse>
}
