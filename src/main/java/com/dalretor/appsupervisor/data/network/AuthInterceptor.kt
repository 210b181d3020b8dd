/*
 * Adds an Authorization header to each outgoing OkHttp request. The header carries either Basic
 * credentials or a Bearer token read from SessionManager.
 */
package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.session.SessionManager
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val sessionManager: SessionManager,
    private val useBasicAuth: Boolean = false
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // This branch returns early, so the session token is never read while useBasicAuth is
        // true.
        if (useBasicAuth) {
            val credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD")
            val modifiedRequest = originalRequest.newBuilder()
                .addHeader("Authorization", credentials)
                .build()
            return chain.proceed(modifiedRequest)
        }
        // The token is read on every request rather than cached, so a token stored or cleared in
        // the session applies from the next call onward.
        val token = sessionManager.fetchAuthToken()
        val newRequest = if (token != null) {
            originalRequest.newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        } else {
            originalRequest
        }
        return chain.proceed(newRequest)
    }
}
