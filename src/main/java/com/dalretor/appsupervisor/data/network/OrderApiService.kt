/*
 * Declares the order endpoints for a supervisor: a paged and filtered order tray, order
 * statistics, the lines of one order, and order cancellation. Each call returns the ApiResponse
 * wrapper itself, not a Retrofit Response. With suspend functions, Retrofit throws an
 * HttpException on a non-success HTTP status, so callers handle failures as exceptions.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.data.model.supervisor.DetallePedido
import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Pedido
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.PedidosEstadisticasResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderApiService {

    /**
     * Retrofit leaves tipoBusqueda and busqueda out of the query string when they are null. Paging
     * defaults to pagina 0 with 10 records per page.
     */
    @GET("pedidos/bandeja")
    suspend fun orderTray(
        @Query("usuarioSupervisor") usuarioSupervisor: String,
        @Query("fecha") fecha: String,
        @Query("codigoEstado") codigoEstado: String,
        @Query("tipoBusqueda") searchType: String? = null,
        @Query("busqueda") search: String? = null,
        @Query("pagina") page: Int = 0,
        @Query("registrosPorPagina") pageSize: Int = 10
    ): ApiResponse<Page<Pedido>>

    @GET("pedidos/estadisticas/{usuarioSupervisor}")
    suspend fun fetchOrderStatistics(
        @Path("usuarioSupervisor") usuarioSupervisor: String
    ): ApiResponse<PedidosEstadisticasResponse>

    /**
     * The order number travels in the path, and the result is a list of DetallePedido rather than
     * a single object.
     */
    @GET("pedidos/{numeroPedido}")
    suspend fun getOrderDetail(
        @Path("numeroPedido") numeroPedido: String
    ): ApiResponse<List<DetallePedido>>

    /**
     * Cancellation is an HTTP DELETE with the order number in the path and the supervisor as a
     * query parameter. The wrapper carries a Boolean result.
     */
    @DELETE("pedidos/anular/{numeroPedido}")
    suspend fun cancelOrder(
        @Path("numeroPedido") numeroPedido: String,
        @Query("usuarioSupervisor") usuarioSupervisor: String,
    ): ApiResponse<Boolean>
}
