package com.dalretor.appsupervisor.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.AuthRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.components.CustomButton
import com.dalretor.appsupervisor.ui.components.CustomTextField
import com.dalretor.appsupervisor.ui.components.PasswordTextField
import kotlinx.coroutines.launch

/** Sign-in: on success the session is stored and HomeActivity opens. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionManager = SessionManager(this)
        val retrofit = RetrofitInstance.createRetrofit(sessionManager)
        val authRepository = AuthRepository(
            sessionManager,
            RetrofitInstance.provideAuthApi(retrofit),
            RetrofitInstance.provideSupervisorApi(retrofit)
        )
        setContent {
            LoginScreen(authRepository) {
                startActivity(Intent(this, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                finish()
            }
        }
    }
}

@Composable
private fun LoginScreen(authRepository: AuthRepository, onLoggedIn: () -> Unit) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, androidx.compose.ui.Alignment.CenterVertically)
    ) {
        Text("Bienvenido", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A2440))
        CustomTextField(value = username, onValueChange = { username = it }, label = "Usuario")
        PasswordTextField(
            password = password,
            onPasswordChange = { password = it },
            label = "Contraseña",
            passwordVisible = passwordVisible,
            onPasswordVisibilityChange = { passwordVisible = !passwordVisible }
        )
        message?.let { Text(it, color = Color(0xFFD32F2F)) }
        CustomButton(onClick = {
            if (username.isBlank() || password.isBlank()) {
                message = "Ingrese usuario y contraseña"
            } else if (!loading) {
                loading = true
                message = null
                scope.launch {
                    authRepository.login(username, password)
                        .onSuccess { onLoggedIn() }
                        .onFailure { message = it.message ?: "Error en la petición de login" }
                    loading = false
                }
            }
        })
    }
}
