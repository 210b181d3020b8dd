/*
 * Turns calls to the order-taking service into Kotlin Result values, so callers never handle the
 * service's response envelope directly. Each method spreads a request object into the service's
 * separate arguments and awaits the suspend call. It then maps the envelope: a success flag with
 * non-null data becomes Result.success, while a false flag or missing data becomes a failure
 * carrying the server's message or a fixed Spanish fallback. Four fetchers replace any thrown
 * exception with a generic server-error message, whereas fetchCart and saveOrder hand back the
 * caught exception itself. The class keeps no state besides the injected service.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.Page
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.TomaPedido
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITO
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaClientesRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoClienteRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoProductoRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteCaracteristicasResponse
import com.dalretor.appsupervisor.data.network.OrderTackingApiService

/**
 * The service is supplied by the caller; this class neither creates nor closes it.
 */
class OrderTackingRepository(private val apiService: OrderTackingApiService) {

    /**
     * Sends only codigoCliente, codigoEmpresa, codigoSede and codigoDivision from the filter, and
     * yields the single Cliente found in the response data.
     */
    suspend fun fetchCustomerBySeller(customerFilterRequest: TomaPedidoClienteRequest): Result<Cliente> {
        return try {
            val response = apiService.getCustomerBySeller(
                customerFilterRequest.codigoCliente,
                customerFilterRequest.codigoEmpresa,
                customerFilterRequest.codigoSede,
                customerFilterRequest.codigoDivision,
            )
            Log.d("OrderTackingRepository", "fetchCustomerBySeller response: $response")
            // A successful envelope can still carry null data, and that case is reported as a
            // failure rather than a null success. For example, success=true with data=null and
            // message=null yields a failure reading "Cliente no encontrado".
            if (response.result.success) {
                val customer = response .result.data

                    if (customer != null)
                        Result.success(customer)
                    else
                        Result.failure(Exception(response.result.message ?: "Cliente no encontrado"))

            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        }catch (e: Exception){
            // The original exception is only logged; the returned failure holds a fixed message,
            // so callers cannot tell a network error from a parsing error.
            Log.e("OrderTackingRepository", "Error fetching customer", e )
            return Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * search is passed through as given, including null, unlike fetchCustomerTray, which
     * substitutes an empty string. With the defaults, a call without paging arguments asks for
     * page 0 with 10 items.
     */
    suspend fun fetchProducts(filterRequest: TomaPedidoProductoRequest, search: String? = null, page: Int = 0, pageSize: Int = 10): Result<Page<Producto>> {
        try {
            Log.d("OrderTackingRepository", "fetchProducts: $filterRequest")
            val response = apiService.getProducts(
                filterRequest.usuarioVendedor,
                filterRequest.codigoEmpresa,
                filterRequest.codigoSede,
                filterRequest.codigoCanal,
                filterRequest.codigoListaPrecio,
                filterRequest.codigoCondicionPago,
                filterRequest.codigoCliente,
                filterRequest.codigoAlmacen,
                search,
                page,
                pageSize
            )
            // Same envelope mapping as fetchCustomerBySeller: a false flag fails with the server
            // message or "Error desconocido".
            if ( response.result.success ) {
                val pagedGroup = response.result.data
                return if (pagedGroup != null)
                    Result.success(pagedGroup)
                else
                    Result.failure(Exception(response.result.message ?: "No se encontraron clientes"))

            } else {
                return Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }


        }catch (e: Exception){
         // Here the exception is neither logged nor kept; only the fixed message reaches the
         // caller.
         return Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * Sends the same eight filter fields as fetchProducts but no search or paging values, and
     * returns a plain list rather than a Page.
     */
    suspend fun fetchSuggestedProducts(filterRequest: TomaPedidoProductoRequest): Result<List<Producto>> {
        try {
            Log.d("OrderTackingRepository", "fetchSuggestedProducts: $filterRequest")
            val response = apiService.getSuggestedProducts(
                filterRequest.usuarioVendedor,
                filterRequest.codigoEmpresa,
                filterRequest.codigoSede,
                filterRequest.codigoCanal,
                filterRequest.codigoListaPrecio,
                filterRequest.codigoCondicionPago,
                filterRequest.codigoCliente,
                filterRequest.codigoAlmacen,
            )
            if ( response.result.success ) {
                val products = response.result.data
                return if (products != null) {
                    // The whole response is logged only on the successful, non-null path.
                    Log.d("OrderTackingRepository", "fetchSuggestedProducts: $response")
                    Result.success(products)
                } else
                    Result.failure(Exception(response.result.message ?: "No se encontraron clientes"))

            } else {
                return Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }


        }catch (e: Exception){
         return Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

    /**
     * Passes the CARRITO object straight to the service without unpacking it, and logs both the
     * request and the response.
     */
    suspend fun fetchCart(request: CARRITO) : Result<TomaPedido> {
        Log.d("OrderTackingRepository", "fetchCart: ${request}")
        return try {
            val response = apiService.getCart(request)
            Log.d("OrderTackingRepository", "fetchCart: ${response}")
            if (response.result.success) {
                val cart = response.result.data
                if (cart != null)
                    Result.success(cart)
                else
                    Result.failure(Exception(response.result.message ?: "Error desconocido"))
            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        }catch (e: Exception){
            Log.e("OrderTackingRepository", "fetchCart: $e")
            // Unlike the fetchers above, the caught exception itself is returned, so its original
            // type and message reach the caller.
            Result.failure(e)
        }
    }

    /**
     * On success only the server's message is returned; no order data is read back from the
     * response.
     */
    suspend fun saveOrder(pedido: TomaPedido) : Result<String> {
        Log.d("OrderTackingRepository", "saveOrder: $pedido")
        return try {
            Log.d("OrderTackingRepository", "saveOrder: $pedido")
            val response = apiService.saveOrder(pedido)
            Log.d("OrderTackingRepository", "saveOrder: $response")
            if (response.result.success) {
                // A null message on success becomes an empty string, so the caller receives a
                // successful empty result rather than a failure.
                Result.success(response.result.message ?: "")

            } else {
                Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        }catch (e: Exception){
            Log.e("OrderTackingRepository", "saveOrder: ${e.message}")
            // The exception is logged by its message only, then passed back unchanged as in
            // fetchCart.
            return Result.failure(e)
        }
    }

    /**
     * Same paging defaults as fetchProducts. The service requires searchType and search, so a
     * null one is sent empty.
     */
    suspend fun fetchCustomerTray(
        request: BandejaClientesRequest,
        searchType : String? = null,
        search: String? = null,
        page: Int = 0,
        pageSize: Int = 10
    ): Result<Page<ClienteCaracteristicasResponse>> {
        try {
            // Sends codigoEmpresa, codigoSede and codigoDivision from the request, followed by the
            // search and paging values.
            val response = apiService.getCustomerTray(
                request.codigoEmpresa,
                request.codigoSede,
                request.codigoDivision,
                searchType ?: "",
                search ?: "",
                page,
                pageSize
            )
            // Same envelope mapping as the other fetchers; missing data with no server message
            // fails with "No se encontraron clientes".
            if (response.result.success) {
                val pagedGroup = response.result.data
                return if (pagedGroup != null) {
                    Result.success(pagedGroup)
                } else
                    Result.failure(Exception(response.result.message ?: "No se encontraron clientes"))

            } else {
                return Result.failure(Exception(response.result.message ?: "Error desconocido"))
            }
        } catch (e: Exception) {
            // As in fetchProducts, the exception is discarded without logging, and only the fixed
            // message is returned.
            return Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))
        }
    }

}
