/*
 * Decides at launch whether the home screen may open, and if so supplies its dependencies.
 * onCreate first sets an edge-to-edge layout with a white status bar. It then checks the stored
 * token expiry; if it has passed, control goes to MainActivity in a new task and this activity
 * finishes. Otherwise it builds each repository over its own Retrofit instance and passes them, a
 * LocationHelper and the session manager to MainScreen.
 */
package com.dalretor.appsupervisor.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.OrderTackingRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.data.repository.TrackingMapaRepository
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.screens.layout.MainScreen
import com.dalretor.appsupervisor.utils.LocationHelper

class HomeActivity : ComponentActivity() {

    /**
     * Assigned early in onCreate, before the expiry check; reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setWhiteStatusBar()

        // isTokenExpired compares the saved expiry with the current time; if no token was ever
        // saved, the default of 0 counts as expired, so a first launch goes to MainActivity.
        sessionManager = SessionManager(this)

        // Verifica si el token ha expirado
        if (sessionManager.isTokenExpired()) {
            // Redirigir a MainActivity si el token ha expirado
            val intent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TASK only works together with NEW_TASK; it drops this task's activities so
                // Back cannot return here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
            // Returning here stops the repositories and content below from being built for an
            // activity that is finishing.
            return
        }

        // Inicializar los repositorios
        val orderRepository = OrderRepository(
            apiService = RetrofitInstance.provideOrderApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )
        // Each repository gets a fresh SessionManager over the same encrypted preferences rather
        // than the sessionManager field.
        val saleRepository = SaleRepository(
            apiService = RetrofitInstance.provideSaleApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )
        val sellerRepository = SellerRepository(
            apiService = RetrofitInstance.provideSellerApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )
        // Only tracking uses createTrackingRetrofit; the others use createRetrofit.
        val trackingRepository = TrackingRepository(
            trackingApiService = RetrofitInstance.provideTrackingApi(RetrofitInstance.createTrackingRetrofit(SessionManager(this)))
        )
        val trackingMapaRepository = TrackingMapaRepository(
            trackingMapaApiService = RetrofitInstance.provideTrackingMapaApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )
        val supervisorRepository = SupervisorRepository(
            apiService = RetrofitInstance.provideSupervisorApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )
        val orderTackingRepository = OrderTackingRepository(
            apiService = RetrofitInstance.provideOrderTackingApi(RetrofitInstance.createRetrofit(SessionManager(this)))
        )

        // Inicializar el LocationHelper
        val locationHelper = LocationHelper(this)

        // Configurar el contenido de la actividad
        setContent {
            // The arguments are positional, so their order must match MainScreen's parameter list.
            MainScreen(sessionManager, orderRepository, saleRepository, sellerRepository, trackingRepository, supervisorRepository, orderTackingRepository, trackingMapaRepository, locationHelper)
        }
    }

    private fun setWhiteStatusBar() {
        // Lets content draw under the status bar, in line with enableEdgeToEdge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Makes the status bar icons dark so they stay visible on the white background.
        windowInsetsController.isAppearanceLightStatusBars = true
    }
}
