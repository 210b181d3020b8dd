/*
 * Wraps the calls of SellerApiService in Kotlin Result values for callers. Each method takes the
 * same path: it calls the service, reads the ApiResponse from response.result, and succeeds only
 * when success is true and data is not null. A false flag or null data becomes a failure carrying
 * the server message, or a fixed fallback text when that message is null. Any Exception thrown
 * along the way is logged and replaced by one generic support message. The class keeps no state
 * beyond the injected service, so its methods can be called in any order.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.Vendedor
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaVendedoresRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.RutasVendedorRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ApiResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.data.network.SellerApiService

class SellerRepository(
    private val apiService: SellerApiService
) {

    /**
     * Obtiene una lista paginada de vendedores con sus estadísticas para la bandeja.
     * @param request Parámetros base (supervisor, mesa).
     * @param search Texto opcional para filtrar vendedores.
     * @param page Número de página.
     * @param pageSize Cantidad de elementos por página.
     */
    suspend fun sellerTray(
        request: BandejaVendedoresRequest,
        search: String? = null,
        page: Int = 0,
        pageSize: Int = 10
    ): Result<Page<VendedorEstadisticasResponse>> {
        return try {

            // A null search is passed through and left out of the query. With the defaults this asks for page
            // 0 with 10 items.
            val response = apiService.getSellerTray(
                usuarioSupervisor = request.usuarioSupervisor,
                codigoMesa = request.codigoMesa,
                search = search,
                page = page,
                pageSize = pageSize
            )

            // This line and the catch block below both log under the OrderRepository tag, so a
            // logcat filter on SellerRepository will not show sellerTray output.
            Log.d("OrderRepository", "orderTray response: $response")

            val apiResponse = response.result

            if (apiResponse.success) {
                // This local shadows the page parameter, so from here on page is the returned Page
                // object, not the requested page number.
                val page = apiResponse.data

                if (page == null) {
                    // Returns from inside the try, so success with null data is still a failure;
                    // the server message wins over the fallback text when present.
                    return Result.failure(Exception(apiResponse.message ?: "No se encontraron detalles"))
                }


                Result.success(page)
            } else {
                Result.failure(Exception(apiResponse.message ?: "Error desconocido"))

            }
        } catch (e: Exception) {
            Log.e("OrderRepository", "Error fetching order tray", e)
            // The original exception reaches only the log; callers get the same fixed message for
            // network, parsing and other errors, so they cannot tell these apart.
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * An empty list from the server is a success; only null data or a false success flag gives a
     * failure.
     */
    suspend fun getVendedoresPorSupervisor(
        usuarioSupervisor: String,
        codigoMesa: String
    ): Result<List<Vendedor>> {
        return try {
            Log.d("SellerRepository", "getVendedoresPorSupervisor: $usuarioSupervisor, $codigoMesa")
            val response = apiService.getVendedoresPorSupervisor(
                usuarioSupervisor,
                codigoMesa
            )
            Log.d("SellerRepository", "getVendedoresPorSupervisor response: $response")
            val apiResponse = response.result

            if (apiResponse.success) {
                val vendedores = apiResponse.data

                if (vendedores == null) {
                    return Result.failure(Exception(apiResponse.message ?: "No se encontraron vendedores"))
                }
                Result.success(vendedores)
            } else {
                Result.failure(Exception(apiResponse.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Log.e("SellerRepository", "Error fetching vendedores", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * The six request fields are passed by position, not by name, so their order here must match
     * the parameter order of SellerApiService.getRutasVendedor; swapping two String codes would
     * still compile.
     */
    suspend fun getRutasVendedor(
        request: RutasVendedorRequest
    ): Result<List<Ruta>> {
        return try {
            Log.d("SellerRepository", "getRutasVendedor: $request")
            val response = apiService.getRutasVendedor(
                request.codigoEmpresa,
                request.codigoSede,
                request.codigoVendedor,
                request.codigoCanal,
                request.codigoMesa,
                request.codigoDivision
            )
            Log.d("SellerRepository", "getRutasVendedor response: $response")
            val apiResponse = response.result

            if (apiResponse.success) {
                val rutas = apiResponse.data

                if (rutas == null) {
                    return Result.failure(Exception(apiResponse.message ?: "No se encontraron rutas"))
                }
                Result.success(rutas)
            } else {
                Result.failure(Exception(apiResponse.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Log.e("SellerRepository", "Error fetching rutas", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * codigosRuta is forwarded as one unchanged String, so any formatting of several route codes
     * must already be done by the caller.
     */
    suspend fun getCustomersBySeller(
        codigoVendedor: String,
        codigosRuta: String
    ): Result<List<ClienteRutaResponse>> {
        return try {
            Log.d("SellerRepository", "getCustomersBySeller: $codigoVendedor, $codigosRuta")
            val response = apiService.getCustomersBySeller(
                codigoVendedor,
                codigosRuta
            )
            Log.d("SellerRepository", "getCustomersBySeller response: $response")
            val apiResponse = response.result

            if (apiResponse.success) {
                val clientes = apiResponse.data

                if (clientes == null) {
                    return Result.failure(Exception(apiResponse.message ?: "No se encontraron clientes"))
                }
                Result.success(clientes)
            } else {
                Result.failure(Exception(apiResponse.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            Log.e("SellerRepository", "Error fetching clientes", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

}
