package com.dalretor.appsupervisor.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.data.model.tracking.request.SaveLocationRequest
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.utils.LocationHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class LocationWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Log.d("LocationWorker", "doWork iniciado")

        // The worker is promoted to foreground before the location lookup. On Android 10 and later
        // it runs as a location-type service.
        setForegroundAsync(createForegroundInfo())

        // Without a status there is nothing to reschedule, so the chain ends here without a retry.
        val modalityStatus = inputData.getString("modalityStatus") ?: return Result.failure()

        val sessionManager = SessionManager(applicationContext)
        val retrofit = RetrofitInstance.createTrackingRetrofit(sessionManager)
        val trackingApiService = RetrofitInstance.provideTrackingApi(retrofit)
        val locationHelper = LocationHelper(applicationContext)
        val repository = TrackingRepository(trackingApiService)

        return try {
            val (latitude, longitude) = locationHelper.getCurrentLocation()
            // This is device-local time with no zone or offset in the string.
            val dateTime = Calendar.getInstance().let {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                sdf.format(it.time)
            }

            val supervisor = sessionManager.fetchSupervisorData()
            val userCode = supervisor?.codigoSupervisor ?: "default_user"

            val batteryLevel = getBatteryLevel()
            Log.d("LocationWorker", "Nivel de batería: $batteryLevel%")

            Log.d("LocationWorker", "Enviando ubicación: $latitude, $longitude con estado $modalityStatus")

            val request = SaveLocationRequest(
                latitude = latitude,
                longitude = longitude,
                timestamp = dateTime,
                userCode = userCode,
                routeCodes = emptyList(),
                speed = 0.0,
                batteryLevel = batteryLevel,
                status = modalityStatus,
                codeApp = "02"
            )
            Log.d("LocationWorker", "Request: $request")

            val result = repository.sendLocation(request)

            if (result.isSuccess) {
                // **Verificar el estado antes de reprogramar**
                if (modalityStatus == "En Camino" || modalityStatus == "Planificación" || modalityStatus == "En Pausa") {
                    // Verificamos si el trabajo fue cancelado antes de reprogramarlo
                    if (isStopped) {
                        Log.d("LocationWorker", "Trabajo cancelado, no se reprograma.")
                    } else {
                        // Reprogramación del Worker con el estado actualizado.
                        Log.d("LocationWorker", "Reprogramando el Worker con el estado $modalityStatus")
                        // This is reached only after a successful send, with one of the three
                        // statuses, and only if the work was not stopped. Each run enqueues the
                        // next one five minutes later, so the chain continues until one of those
                        // conditions fails.
                        val workManager = WorkManager.getInstance(applicationContext)
                        val workRequest = OneTimeWorkRequestBuilder<LocationWorker>()
                            .setInputData(Data.Builder().putString("modalityStatus", modalityStatus).build())
                            .addTag("LocationWorkTag")
                            .setInitialDelay(5, TimeUnit.MINUTES)
                            .build()
                        // Each status has its own unique name, and REPLACE keeps at most one
                        // pending run per name. A run for a different status uses a different name
                        // and is not replaced by this call.
                        workManager.enqueueUniqueWork(
                            "LocationWork_${modalityStatus}",
                            ExistingWorkPolicy.REPLACE,
                            workRequest
                        )
                    }
                } else {
                    // Any other status value ends the chain, because no successor is enqueued.
                    Log.d("LocationWorker", "No se reprograma el Worker porque la modalidad ha finalizado")
                }
                Result.success()
            } else {
                // The retry uses WorkManager's backoff for this same run. No new request is
                // scheduled on this path.
                Result.retry()
            }
        } catch (e: Exception) {
            Log.d("LocationWorker", "Error: ${e.message}")
            // Any exception, including from the location lookup, fails the work for good. No
            // successor is enqueued, so the chain stops here.
            Result.failure()
        }
    }

    private fun getBatteryLevel(): Int {
        val batteryManager = applicationContext.getSystemService(Context.BATTERY_SERVICE) as android.os.BatteryManager
        return batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun createForegroundInfo(): ForegroundInfo {
        // This intent cancels only this run's work ID, not later successors.
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle("Ubicación Enviándose")
            .setTicker("Ubicación Enviándose")
            .setSmallIcon(R.drawable.check_green)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, "Cancelar", intent)
            .build()

        // Desde Android 8.0 (API 26) se requiere crear un canal
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose ID already exists does not add a second channel.
            notificationManager.createNotificationChannel(channel)
        }

        // Para Android 10+, se especifica el tipo de foreground service
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        /**
         * Every run shares this ID, so each notification replaces the previous one.
         */
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "location_tracking_channel"
        private const val CHANNEL_NAME = "Seguimiento de Ubicación"
    }
}
