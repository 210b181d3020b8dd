/*
 * Declares the seller endpoints a supervisor uses: a paged seller tray with statistics, the
 * sellers under a supervisor, a seller's routes, and the customers on chosen routes. Each call
 * returns the ApiResponse wrapper directly, so an HTTP error status is thrown from the suspend
 * call.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.Vendedor
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SellerApiService {

    /**
     * Both the supervisor and codigoMesa are required. Only busqueda is optional and omitted when
     * null, and paging defaults to pagina 0 with 10 records.
     */
    @GET("vendedores/bandeja")
    suspend fun getSellerTray(
        @Query("usuarioSupervisor") usuarioSupervisor: String,
        @Query("codigoMesa") codigoMesa: String,
        @Query("busqueda") search: String? = null,
        @Query("pagina") page: Int =0,
        @Query("registrosPorPagina") pageSize: Int=10
    ): ApiResponse<Page<VendedorEstadisticasResponse>>

    /**
     * Returns the whole list for one supervisor and codigoMesa without paging, unlike
     * getSellerTray.
     */
    @GET("vendedores/{usuarioSupervisor}")
    suspend fun getVendedoresPorSupervisor(
        @Path("usuarioSupervisor") usuarioSupervisor: String,
        @Query("codigoMesa") codigoMesa: String,
    ): ApiResponse<List<Vendedor>>

    /**
     * All six codes are required query parameters, and the result is an unpaged list.
     */
    @GET("vendedores/rutas")
    suspend fun getRutasVendedor(
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoVendedor") codigoVendedor: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoMesa") codigoMesa: String,
        @Query("codigoDivision") codigoDivision: String
    ): ApiResponse<List<Ruta>>

    /**
     * The seller code goes in the path, while codigosRuta is a single String, so several route
     * codes have to share that one value.
     */
    @GET("vendedores/clientes/{codigoVendedor}")
    suspend fun getCustomersBySeller(
        @Path("codigoVendedor") codigoVendedor: String,
        @Query("codigosRuta") codigosRuta: String,
    ): ApiResponse<List<ClienteRutaResponse>>
}
