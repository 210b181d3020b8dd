package com.dalretor.appsupervisor

import android.content.Context
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.AuthRepository
import com.dalretor.appsupervisor.session.SessionManager
import keystorestub.AndroidKeyStoreStub
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import stubserver.BackendStub

/**
 * Test set-up shared by the Robolectric tests: the keystore stand-in, the back-end stand-in on free
 * loopback ports with the app's base URLs pointed at it, and a sign-in through the app's own
 * AuthRepository.
 */
object TestBackend {

    fun start(): BackendStub {
        AndroidKeyStoreStub.install()
        val backend = BackendStub.start(0, 0)
        RetrofitInstance.baseUrl = backend.mainUrl()
        RetrofitInstance.trackingBaseUrl = backend.trackingUrl()
        return backend
    }

    fun signIn(context: Context, user: String, password: String): Result<String> {
        val session = SessionManager(context)
        val retrofit = RetrofitInstance.createRetrofit(session)
        val repository = AuthRepository(
            session,
            RetrofitInstance.provideAuthApi(retrofit),
            RetrofitInstance.provideSupervisorApi(retrofit)
        )
        return runBlocking { repository.login(user, password) }
    }

    /** The app's [retrofit] with [gate] in front of every call. */
    fun gated(retrofit: Retrofit, gate: Gate): Retrofit = retrofit.newBuilder()
        .client((retrofit.callFactory() as OkHttpClient).newBuilder().addInterceptor(gate).build())
        .build()
}

/**
 * Fails the calls whose URL [failing] matches, and holds those that [holding] matches until [land],
 * so a test can make a reply arrive after a later one.
 */
class Gate : Interceptor {
    @Volatile var failing: (String) -> Boolean = { false }
    @Volatile var holding: (String) -> Boolean = { false }
    val held = AtomicInteger()
    private val passed = AtomicInteger()
    private val open = CountDownLatch(1)

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        if (failing(url)) throw IOException("sin conexión")
        if (!holding(url)) return chain.proceed(chain.request())
        held.incrementAndGet()
        open.await(20, TimeUnit.SECONDS)
        try {
            return chain.proceed(chain.request())
        } finally {
            passed.incrementAndGet()
        }
    }

    /** Lets the held calls go on and gives their replies time to reach the main looper. */
    fun land() {
        open.countDown()
        val deadline = System.currentTimeMillis() + 10_000
        while (passed.get() < held.get() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
    }
}
