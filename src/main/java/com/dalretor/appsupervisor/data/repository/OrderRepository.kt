/*
 * Wraps each order call of OrderApiService in a suspend function that returns a Kotlin Result
 * instead of the raw response envelope. Each method reads response.result. When success is true
 * and data is present, it returns a success. Otherwise it returns a failure carrying the server
 * message or a fixed fallback text. Any Exception thrown during the call is caught and returned as
 * a failure. The methods share no state besides the service, so they can be called in any order.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.DetallePedido
import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Pedido
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaPedidosRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.PedidosEstadisticasResponse
import com.dalretor.appsupervisor.data.network.OrderApiService

/**
 * Keeps only the injected service and no cache, so every call goes to the server again.
 */
class OrderRepository(
    private val apiService: OrderApiService
) {
    /**
     * Consulta la bandeja de pedidos del supervisor.
     */
    suspend fun orderTray(
        request: BandejaPedidosRequest,
        searchType: String? = null,
        search: String? = null,
        page: Int = 0,
        pageSize: Int = 10
    ): Result<Page<Pedido>> {
        Log.d("OrderRepository", "orderTray: $request, page: $page, pageSize: $pageSize")
        return try {
            // The request object is split into separate arguments. searchType and search are
            // passed as given, even when null, and page and pageSize default to 0 and 10.
            val response = apiService.orderTray(
                usuarioSupervisor = request.usuarioSupervisor,
                fecha = request.fecha,
                codigoEstado = request.codigoEstado,
                searchType = searchType,
                search = search,
                page = page,
                pageSize = pageSize
            )
            Log.d("OrderRepository", "orderTray response: $response")
            // A response flagged successful but carrying null data is still treated as a failure
            // in the nested branch below.
            if (response.result.success) {
                val result = response.result.data
                if (result != null) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(response.result.message ?: "No se encontraron detalles"))
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Log.e("OrderRepository", "Error fetching order tray", e)
            // The caught exception is replaced by a fixed support message, so its details reach
            // only the log, not the caller.
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }


    }


    /**
     * Obtiene el detalle de un pedido.
     */
    suspend fun getOrderDetail(numeroPedido: String): Result<List<DetallePedido>> {
        return try {
            val response = apiService.getOrderDetail(numeroPedido)
            Log.d("OrderRepository", "getOrderDetail: $response")
            if (response.result.success) {
                val result = response.result.data
                if (result != null) {
                    Result.success(result)
                } else {
                    Result.failure(Exception(response.result.message ?: "No se encontraron detalles"))
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            // Same fixed message as orderTray, but here the caught exception is neither logged nor
            // returned.
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }


    }

    /**
     * Carga las estadísticas de pedidos por estado.
     */
    suspend fun fetchOrderStatistics(
        usuarioSupervisor: String
    ): Result<PedidosEstadisticasResponse> {
        return try {
            val response = apiService.fetchOrderStatistics(usuarioSupervisor)
            Log.d("OrderRepository", "fetchOrderStatistics: $response")
            if (response.result.success) {
                val result = response.result.data
                if (result != null) {
                    Result.success(result)
                } else {
                    Result.failure(
                        Exception(
                            response.result.message
                                ?: "No hay estadísticas de pedidos disponibles"
                        )
                    )
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Log.e("OrderRepository", "Error fetching order statistics", e)
            // Unlike orderTray, the original exception is returned, so its own message reaches the
            // caller.
            Result.failure(e)
        }
    }


    /**
     * Cancela un pedido.
     */
    suspend fun cancelOrder(numeroPedido: String, usuarioSupervisor: String): Result<String> {
        return try {
            val response = apiService.cancelOrder(numeroPedido, usuarioSupervisor)
            Log.d("OrderRepository", "cancelOrder: $response")
            if (response.result.success) {
                val result = response.result.data
                // data is checked only for presence and its value is discarded. On null data, the
                // failure's message is the server message, which may itself be null because no
                // fallback is given here.
                if (result == null ) {
                    Result.failure(Exception(response.result.message))
                } else {
                    // The success value is the server message, or the fixed text when the message
                    // is null, rather than the returned data.
                    Result.success(response.result.message ?: "Operación exitosa")
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            // The original exception is returned unlogged, as in fetchOrderStatistics.
            Result.failure(e)
        }
    }
}
