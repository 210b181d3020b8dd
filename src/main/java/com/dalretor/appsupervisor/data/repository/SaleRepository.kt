/*
 * Turns sale-statistics and period calls on SaleApiService into Kotlin Result values so callers
 * never handle the server envelope or exceptions themselves. Each method unwraps the same
 * envelope, response.result. If success is true and data is non-null, it returns
 * Result.success(data). If success is true but data is null, or success is false, it returns a
 * failure carrying the server message, or a fixed Spanish fallback when that message is null. The
 * only state is the injected service, so the methods can be called in any order.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.request.EstadisticaVentaRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.DetalleEstadisticaVentaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.EstadisticaVentaProveedorResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VentasEstadisticasResponse
import com.dalretor.appsupervisor.data.network.SaleApiService

/**
 * Holds no cache, so each call goes to the service again.
 */
class SaleRepository(private val apiService: SaleApiService) {

    /**
     * Fetches the summary statistics; unlike the detail and supplier calls, it does not pass
     * request.periodo.
     */
    suspend fun fetchSaleStatistics(request: EstadisticaVentaRequest): Result<VentasEstadisticasResponse> {
        Log.d("SaleRepository", "fetchSaleStatistics: $request")
        return try {
            // The request object is passed as separate fields, so argument order must match the
            // service method's parameter order.
            val response = apiService.fetchSaleStatistics(
                request.codigoVendedor,
                request.codigosEmpresas,
                request.codigosSedes,
                request.codigosMesas,
                request.codigosCanales,
                request.codigosDivisiones
            )
            Log.d("SaleRepository", "fetchSaleStatistics response: $response")
            if (response.result.success) {
                // Success with null data is still a failure; for example, success=true, data=null
                // and message=null yields the message "No hay estadísticas de ventas disponibles".
                if (response.result.data == null) {
                    Result.failure(Exception(response.result.message ?: "No hay estadísticas de ventas disponibles"))
                } else {
                    Result.success(response.result.data)
                }
            } else {
                // For success=false and message="X", the failure's message is "X"; only a null
                // message falls back to the generic server-error text.
                Result.failure(Exception(response.result.message ?: "Error en la respuesta del servidor"))
            }
        } catch (e: Exception) {
            // Anything the service call throws becomes a failed Result instead of propagating to
            // the caller.
            Result.failure(e)
        }
    }

    /**
     * Adds request.periodo to the summary's filters, so the caller is expected to set the period.
     */
    suspend fun fetchSaleStatisticsDetail(request: EstadisticaVentaRequest): Result<DetalleEstadisticaVentaResponse> {
        Log.d("SaleRepository", "fetchSaleStatisticsDetail: $request")
        return try {
            val response = apiService.fetchSaleStatisticsDetail(
                request.codigoVendedor,
                request.codigosEmpresas,
                request.codigosSedes,
                request.codigosMesas,
                request.codigosCanales,
                request.codigosDivisiones,
                request.periodo
            )
            // Unlike the other two statistics calls, this method does not log the response.
            if (response.result.success) {
                if (response.result.data == null) {
                    Result.failure(Exception(response.result.message ?: "No hay detalle de estadísticas de ventas disponibles"))
                } else {
                    Result.success(response.result.data)
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error en la respuesta del servidor"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same filters and period as the detail call but targets the per-supplier endpoint.
     */
    suspend fun fetchSaleStatisticsBySupplier(request: EstadisticaVentaRequest): Result<EstadisticaVentaProveedorResponse> {
        Log.d("SaleRepository", "fetchSaleStatisticsBySupplier: $request")
        return try {
            val response = apiService.fetchSaleStatisticsBySupplier(
                request.codigoVendedor,
                request.codigosEmpresas,
                request.codigosSedes,
                request.codigosMesas,
                request.codigosCanales,
                request.codigosDivisiones,
                request.periodo
            )
            Log.d("SaleRepository", "fetchSaleStatisticsBySupplier response: $response")
            if (response.result.success) {
                if (response.result.data == null) {
                    Result.failure(Exception(response.result.message ?: "No hay estadísticas de ventas por proveedor disponibles"))
                } else {
                    Result.success(response.result.data)
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error en la respuesta del servidor"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes no filters; its result is a list of period strings.
     */
    suspend fun fetchPeriods(): Result<List<String>> {
        return try {
            val response = apiService.fetchPeriods()
            if (response.result.success) {
                if (response.result.data == null) {
                    Result.failure(Exception(response.result.message ?: "No hay periodos disponibles"))
                } else {
                    // An empty list counts as success here, because only a null list is rejected.
                    Result.success(response.result.data)
                }
            } else {
                Result.failure(Exception(response.result.message ?: "Error en la respuesta del servidor"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
