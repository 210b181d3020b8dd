/*
 * Logs a supervisor in by calling the authentication API, storing the returned token in
 * SessionManager, then loading the supervisor's profile and storing it too. Both steps return
 * Result instead of throwing, so an HTTP error, missing body, unsuccessful envelope or thrown
 * exception each becomes a failure with a message. The token is saved before the profile call and
 * stays saved even if that call fails.
 */
package com.dalretor.appsupervisor.data.repository

import com.dalretor.appsupervisor.data.model.supervisor.Supervisor
import com.dalretor.appsupervisor.data.model.supervisor.request.AutenticacionRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.AutenticacionResponse
import com.dalretor.appsupervisor.data.network.AuthApiService
import com.dalretor.appsupervisor.data.network.SupervisorApiService
import com.dalretor.appsupervisor.session.SessionManager

class AuthRepository(
    private val sessionManager: SessionManager,
    private val authApiService: AuthApiService,
    private val supervisorApiService: SupervisorApiService
) {

    // Método para iniciar sesión
    suspend fun login(username: String, password: String): Result<String> {
        return try {
            // Llamada al servicio de autenticación
            val request = AutenticacionRequest(username, password)
            val response = authApiService.login(request)

            // A non-2xx status or an empty body skips the envelope checks and ends in the generic
            // login error below.
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()

                if (apiResponse?.result?.success == true) {
                    // Guardar el token y los datos del supervisor
                    val token = apiResponse.result.data?.token
                    // A successful envelope without a token still counts as a failure, using the
                    // server's message.
                    if (token != null) {
                        sessionManager.saveAuthToken(apiResponse.result.data.token)

                        // Llamada a la API de supervisores
                        val supervisorData = fetchSupervisorData(username)
                        // Login succeeds only when both calls succeed. A profile failure passes
                        // its own exception up, or a fallback one if it has none.
                        if (supervisorData.isSuccess) {
                            sessionManager.saveSupervisorData(supervisorData.getOrNull())
                            Result.success("Inicio de sesión exitoso")
                        } else {
                            Result.failure(supervisorData.exceptionOrNull() ?: Exception("Error al obtener datos del supervisor"))
                        }
                    } else {
                        Result.failure(Exception(apiResponse.result.message))
                    }
                } else {
                    // When success is false or missing, the server's errors field becomes the
                    // exception message, or the fallback text if that field is null.
                    val errors = apiResponse?.result?.errors ?: "Error desconocido"
                    Result.failure(Exception(errors))
                }
            } else {
                Result.failure(Exception("Error en la petición de login"))
            }
        } catch (e: Exception) {
            // Exceptions thrown during the calls, such as network errors, are returned as a
            // failure instead of propagating.
            Result.failure(e)
        }
    }

    // Método para obtener datos del supervisor
    private suspend fun fetchSupervisorData(username: String): Result<Supervisor> {
        // Applies the same checks as login (HTTP success, non-null body, then the envelope flag)
        // and returns the envelope's data on success.
        return try {
            // Llamada a la API de supervisores
            val response = supervisorApiService.fetchSupervisorData(username)

            if (response.isSuccessful && response.body() != null) {
                val supervisorResponse = response.body()

                if (supervisorResponse?.result?.success == true) {
                    Result.success(supervisorResponse.result.data)
                } else {
                    val errorMessage = supervisorResponse?.result?.message ?: "Error desconocido al obtener datos del supervisor"
                    Result.failure(Exception(errorMessage))
                }
            } else {
                Result.failure(Exception("Error en la petición de datos del supervisor"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
