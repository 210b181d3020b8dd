package com.dalretor.appsupervisor.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.dalretor.appsupervisor.data.model.supervisor.Supervisor

/**
 * Wraps one encrypted preferences file. All writes go through a single editor created at
 * construction, and every setter applies at once.
 */
class SessionManager(context: Context) {

    private val sharedPreferences: SharedPreferences
    private val editor: SharedPreferences.Editor

    init {
        // The master key lives in the Android Keystore. Key names use AES256_SIV, which is
        // deterministic, so lookups by name still match. Values use AES256_GCM.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        sharedPreferences = EncryptedSharedPreferences.create(
            context,
            "app_prefs", // Nombre del archivo de preferencias
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        // The editor is shared, so the next apply() from any method commits whatever edits are
        // pending.
        editor = sharedPreferences.edit()
    }

    // Guardar token de autenticación
    fun saveAuthToken(token: String) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in an Int and is widened when added to
        // the Long time.
        val expirationTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000) // Expira en 24 horas
        editor.putString("auth_token", token)
        editor.putLong("token_expiration", expirationTime)
        editor.apply()
    }

    // Obtener token de autenticación
    fun fetchAuthToken(): String? {
        return sharedPreferences.getString("auth_token", null)
    }

    // Eliminar token de autenticación
    fun clearAuthToken() {
        editor.remove("auth_token")
        editor.remove("token_expiration")
        editor.apply()
    }

    // Guardar datos del supervisor en formato JSON
    fun saveSupervisorData(supervisor: Supervisor?) {
        // Gson writes a null supervisor as the text "null", and reading that text back gives null.
        editor.putString("supervisor_data", Gson().toJson(supervisor)) // Guardar como JSON
        editor.apply()
    }

    // Obtener datos del supervisor desde SharedPreferences
    fun fetchSupervisorData(): Supervisor? {
        val json = sharedPreferences.getString("supervisor_data", null)
        return if (json != null) {
            Gson().fromJson(json, Supervisor::class.java) // Convertir JSON a objeto Supervisor
        } else {
            null
        }
    }

    // Verificar si el token ha expirado
    fun isTokenExpired(): Boolean {
        // A missing expiration defaults to 0, so a token that was never saved or was cleared
        // counts as expired.
        return sharedPreferences.getLong("token_expiration", 0) < System.currentTimeMillis()
    }

    // Guardar estado de una modalidad
    fun saveModality(modality: String, status: String) {
        // Modality "X" is stored under "modality_X". Its times go under "modality_X_start_time"
        // and "modality_X_end_time".
        editor.putString("modality_$modality", status)
        editor.apply()
    }

    // Obtener estado de una modalidad
    fun getModality(modality: String): String? {
        return sharedPreferences.getString("modality_$modality", null)
    }

    // Guardar tiempo de inicio de una modalidad
    fun saveModalityStartTime(modality: String, startTime: String) {
        editor.putString("modality_${modality}_start_time", startTime)
        editor.apply()
    }

    // Obtener tiempo de inicio de una modalidad
    fun getModalityStartTime(modality: String): String? {
        return sharedPreferences.getString("modality_${modality}_start_time", null)
    }

    // Guardar tiempo de finalización de una modalidad
    fun saveModalityEndTime(modality: String, endTime: String) {
        editor.putString("modality_${modality}_end_time", endTime)
        editor.apply()
    }

    // Obtener tiempo de finalización de una modalidad
    fun getModalityEndTime(modality: String): String? {
        return sharedPreferences.getString("modality_${modality}_end_time", null)
    }

    // Eliminar estado de una modalidad
    fun clearModality(modality: String) {
        editor.remove("modality_$modality")
        editor.apply()
    }

    // Eliminar tiempo de inicio de una modalidad
    fun clearModalityStartTime(modality: String) {
        editor.remove("modality_${modality}_start_time")
        editor.apply()
    }

    // Eliminar tiempo de finalización de una modalidad
    fun clearModalityEndTime(modality: String) {
        editor.remove("modality_${modality}_end_time")
        editor.apply()
    }

    // Métodos para manejar la pausa activa
    fun saveActivePause(pauseReason: String, pauseStartTime: String) {
        editor.putString("active_pause_reason", pauseReason)
        editor.putString("active_pause_start_time", pauseStartTime)
        editor.apply()
    }

    fun clearActivePause() {
        editor.remove("active_pause_reason")
        editor.remove("active_pause_start_time")
        editor.apply()
    }

    fun getActivePauseReason(): String? {
        return sharedPreferences.getString("active_pause_reason", null)
    }

    fun getActivePauseStartTime(): String? {
        return sharedPreferences.getString("active_pause_start_time", null)
    }

    fun isPauseActive(): Boolean {
        // saveActivePause writes both keys together and clearActivePause removes both, so either
        // key alone does not mean a pause is active.
        return getActivePauseReason() != null && getActivePauseStartTime() != null
    }

    // Limpiar todos los datos de sesión
    fun clearSession() {
        // This removes every key in "app_prefs": the token, the expiration, the supervisor, the
        // modalities and the pause.
        editor.clear()
        editor.apply()
    }
}
