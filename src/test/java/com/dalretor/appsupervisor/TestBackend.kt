package com.dalretor.appsupervisor

import android.content.Context
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.AuthRepository
import com.dalretor.appsupervisor.session.SessionManager
import keystorestub.AndroidKeyStoreStub
import kotlinx.coroutines.runBlocking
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
}
