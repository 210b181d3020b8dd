/*
 * Wraps four tracking-map calls of the API service in Kotlin Result values. Each suspend method
 * passes selected fields of one TrackingRequest to the matching service call and logs the raw
 * response. It then unwraps response.result: a success with non-null data becomes Result.success;
 * a success with null data, or an unsuccessful result, becomes Result.failure with the server
 * message or a fixed fallback text. Any thrown exception becomes a failure with a fixed support
 * message. No state is kept between calls, so the methods can be called in any order.
 */
package com.dalretor.appsupervisor.data.repository

import android.util.Log
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.request.TrackingRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse
import com.dalretor.appsupervisor.data.network.TrackingMapaApiService

/**
 * The service is the only dependency, and the class holds no other fields.
 */
class TrackingMapaRepository (
    private val trackingMapaApiService: TrackingMapaApiService
) {

    /**
     * Sends only the company, site and route codes of the request; its other fields are not used
     * by this call.
     */
    suspend fun getTrackingPerimeters(
        request: TrackingRequest
    ): Result<List<Ruta>> {
        return try {
            val response = trackingMapaApiService.getTrackingPerimeters(
                request.codigoEmpresa,
                request.codigoSede,
                request.codigosRuta
            )

            // Writes the whole response object to the debug log through its toString.
            Log.d("SellerRepository", "getCustomersBySeller response: $response")

            // The success flag is checked before the data, so an unsuccessful response is a
            // failure even if it carries data.
            if (response.result.success) {
                // An empty list still counts as success; only null data falls through to the
                // failure on the elvis branch.
                response.result.data?.let {
                    Result.success(it)
                } ?: Result.failure(
                    Exception(response.result.message ?: "No se encontraron clientes")
                )
            } else {
                Result.failure(
                    Exception(response.result.message ?: "Error desconocido")
                )
            }
        } catch (e: Exception) {
            // The caught exception goes only to the log. The returned failure wraps a new
            // exception with the fixed text, so callers cannot see the cause.
            Log.e("TrackingRepository", "Error fetching rutas", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))

        }
    }

    /**
     * Passes seller, company, site, codigoMesa, channel, division and route codes by position, so
     * this order must match the service method's parameters.
     */
    suspend fun getTrackingCustomers(
        request: TrackingRequest
    ): Result<List<ClienteRutaResponse>> {
        return try {
            val response = trackingMapaApiService.getTrackingCustomers(
                request.codigoVendedor,
                request.codigoEmpresa,
                request.codigoSede,
                request.codigoMesa,
                request.codigoCanal,
                request.codigoDivision,
                request.codigosRuta
            )

            Log.d("SellerRepository", "getCustomersBySeller response: $response")

            if (response.result.success) {
                response.result.data?.let {
                    Result.success(it)
                } ?: Result.failure(
                    Exception(response.result.message ?: "No se encontraron clientes")
                )
            } else {
                Result.failure(
                    Exception(response.result.message ?: "Error desconocido")
                )
            }
        } catch (e: Exception) {
            Log.e("TrackingRepository", "Error fetching rutas", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))

        }
    }

    /**
     * Sends the same codes as getTrackingCustomers except the route codes, and unwraps the
     * response the same way.
     */
    suspend fun getTrackingOrders(
        request: TrackingRequest
    ): Result<List<TrackingPedidoResponse>> {
        return try {
            val response = trackingMapaApiService.getTrackingOrders(
                request.codigoVendedor,
                request.codigoEmpresa,
                request.codigoSede,
                request.codigoMesa,
                request.codigoCanal,
                request.codigoDivision
            )

            Log.d("SellerRepository", "getCustomersBySeller response: $response")

            if (response.result.success) {
                response.result.data?.let {
                    Result.success(it)
                } ?: Result.failure(
                    Exception(response.result.message ?: "No se encontraron clientes")
                )
            } else {
                Result.failure(
                    Exception(response.result.message ?: "Error desconocido")
                )
            }
        } catch (e: Exception) {
            Log.e("TrackingRepository", "Error fetching rutas", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))

        }
    }

    /**
     * Takes the same six codes in the same order as getTrackingOrders and unwraps the response
     * identically.
     */
    suspend fun getTrackingNoOrders(
        request: TrackingRequest
    ): Result<List<TrackingNoPedidoResponse>> {
        return try {
            val response = trackingMapaApiService.getTrackingNoOrders(
                request.codigoVendedor,
                request.codigoEmpresa,
                request.codigoSede,
                request.codigoMesa,
                request.codigoCanal,
                request.codigoDivision
            )

            Log.d("SellerRepository", "getCustomersBySeller response: $response")

            if (response.result.success) {
                response.result.data?.let {
                    Result.success(it)
                } ?: Result.failure(
                    Exception(response.result.message ?: "No se encontraron clientes")
                )
            } else {
                Result.failure(
                    Exception(response.result.message ?: "Error desconocido")
                )
            }
        } catch (e: Exception) {
            Log.e("TrackingRepository", "Error fetching rutas", e)
            Result.failure(Exception("Error en el Servidor, por favor contacta a Soporte"))

        }
    }

}
