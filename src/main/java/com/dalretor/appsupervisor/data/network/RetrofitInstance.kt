package com.dalretor.appsupervisor.data.network

import com.dalretor.appsupervisor.session.SessionManager
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients. Both base URLs are settings that point at this machine; the
 * system properties api.baseUrl and api.trackingBaseUrl, or a test, point them elsewhere.
 */
object RetrofitInstance {

    var baseUrl: String = System.getProperty("api.baseUrl", "http://127.0.0.1:8080/")
    var trackingBaseUrl: String = System.getProperty("api.trackingBaseUrl", "http://127.0.0.1:8081/")

    fun createRetrofit(sessionManager: SessionManager): Retrofit = build(baseUrl, sessionManager)

    fun createTrackingRetrofit(sessionManager: SessionManager): Retrofit = build(trackingBaseUrl, sessionManager)

    private fun build(url: String, sessionManager: SessionManager): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(OkHttpClient.Builder().addInterceptor(AuthInterceptor(sessionManager)).build())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()

    fun provideAuthApi(retrofit: Retrofit): AuthApiService = retrofit.create(AuthApiService::class.java)
    fun provideOrderApi(retrofit: Retrofit): OrderApiService = retrofit.create(OrderApiService::class.java)
    fun provideSaleApi(retrofit: Retrofit): SaleApiService = retrofit.create(SaleApiService::class.java)
    fun provideSellerApi(retrofit: Retrofit): SellerApiService = retrofit.create(SellerApiService::class.java)
    fun provideTrackingApi(retrofit: Retrofit): TrackingApiService = retrofit.create(TrackingApiService::class.java)
    fun provideTrackingMapaApi(retrofit: Retrofit): TrackingMapaApiService = retrofit.create(TrackingMapaApiService::class.java)
    fun provideSupervisorApi(retrofit: Retrofit): SupervisorApiService = retrofit.create(SupervisorApiService::class.java)
    fun provideOrderTackingApi(retrofit: Retrofit): OrderTackingApiService = retrofit.create(OrderTackingApiService::class.java)
}
