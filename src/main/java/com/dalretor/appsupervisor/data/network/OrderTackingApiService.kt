/*
 * Declares the order-taking endpoints: saving an order, previewing a CARRITO, fetching suggested
 * and paged products, looking up one customer, and paging through a customer tray. Both product
 * calls need the same eight required codes, from usuarioVendedor to codigoAlmacen. The customer
 * calls need the company, site and division codes instead. Every call returns the ApiResponse
 * wrapper directly, so an HTTP error status is thrown from the suspend call rather than returned.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.TomaPedido
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITO
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteCaracteristicasResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderTackingApiService {

    /**
     * The TomaPedido is sent as the JSON body, and the wrapper carries a String result.
     */
    @POST("toma-pedido")
    suspend fun saveOrder(
        @Body request: TomaPedido
    ): ApiResponse<String>

    /**
     * The preview posts a CARRITO and receives a TomaPedido, the same type saveOrder accepts as
     * its body.
     */
    @POST("toma-pedido/previsualizar")
    suspend fun getCart(
        @Body request: CARRITO
    ): ApiResponse<TomaPedido>

    /**
     * Suggested products come back as a plain list with no paging, unlike getProducts.
     */
    @GET("toma-pedido/productos-sugeridos")
    suspend fun getSuggestedProducts(
        @Query("usuarioVendedor") usuarioVendedor: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoListaPrecio") codigoListaPrecio: String,
        @Query("codigoCondicionPago") codigoCondicionPago: String,
        @Query("codigoCliente") codigoCliente: String,
        @Query("codigoAlmacen") codigoAlmacen: String,
    ): ApiResponse<List<Producto>>


    /**
     * Takes the same eight codes as getSuggestedProducts plus an optional search text, which is
     * dropped from the query string when null. Paging defaults to pagina 0 with 10 records.
     */
    @GET("toma-pedido/productos")
    suspend fun getProducts(
        @Query("usuarioVendedor") usuarioVendedor: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoCanal") codigoCanal: String,
        @Query("codigoListaPrecio") codigoListaPrecio: String,
        @Query("codigoCondicionPago") codigoCondicionPago: String,
        @Query("codigoCliente") codigoCliente: String,
        @Query("codigoAlmacen") codigoAlmacen: String,
        @Query("busqueda") search: String?= null,
        @Query("pagina") page: Int=0,
        @Query("registrosPorPagina") pageSize: Int=10
    ): ApiResponse<Page<Producto>>

    /**
     * Uses codigoDivision where the product calls use channel, price list and other codes, and
     * returns a single Cliente.
     */
    @GET("toma-pedido/cliente")
    suspend fun getCustomerBySeller(
        @Query("codigoCliente") codigoCliente: String,
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoDivision") codigoDivision: String
    ): ApiResponse<Cliente>

    /**
     * Unlike the order tray, tipoBusqueda and busqueda are non-null here, so callers must supply
     * both on every call and both are always sent. Paging defaults to pagina 0 with 10 records.
     */
    @GET("toma-pedido/bandeja-clientes")
    suspend fun getCustomerTray(
        @Query("codigoEmpresa") codigoEmpresa: String,
        @Query("codigoSede") codigoSede: String,
        @Query("codigoDivision") codigoDivision: String,
        @Query("tipoBusqueda") searchType: String,
        @Query("busqueda") search: String,
        @Query("pagina") page: Int = 0,
        @Query("registrosPorPagina") pageSize: Int = 10
    ): ApiResponse<Page<ClienteCaracteristicasResponse>>



}
