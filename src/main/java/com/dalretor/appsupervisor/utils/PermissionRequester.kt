/*
 * Checks the current grant state and launches the caller's ActivityResultLauncher only when
 * something is still missing. The caller registers the launchers and handles their results. For
 * notifications and foreground location, onPermissionGranted runs at once only when nothing needs
 * asking; after a launch, the result handler must continue the flow. Background location and
 * battery optimization take no callback at all.
 */
package com.dalretor.appsupervisor.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

object PermissionRequester {
    fun requestNotificationPermissionIfNeeded(
        context: Context,
        launcher: ActivityResultLauncher<String>,
        onPermissionGranted: () -> Unit
    ) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older devices the
        // callback runs immediately as if it were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                onPermissionGranted()
            }
        } else {
            onPermissionGranted()
        }
    }

    fun requestLocationPermissions(
        context: Context,
        launcher: ActivityResultLauncher<Array<String>>,
        onPermissionGranted: () -> Unit
    ) {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Both fine and coarse location must be held; if either is missing, both are requested
        // together in a single launch.
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        if (!allGranted) {
            launcher.launch(permissions)
        } else {
            onPermissionGranted()
        }
    }

    fun requestBackgroundLocationPermission(
        context: Context,
        launcher: ActivityResultLauncher<String>
    ) {
        // Background location is a separate runtime permission only from API 29, so below that
        // this does nothing. When it is already granted it also does nothing, and the caller is
        // never notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                launcher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
    }

    fun requestDisableBatteryOptimization(
        context: Context,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = context.packageName
        // If the app is not yet exempt, opens the system dialog for this package through a
        // package: URI. Otherwise it only shows a short toast.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:$packageName")
            }
            launcher.launch(intent)
        } else {
            Toast.makeText(context, "Optimización de batería ya está desactivada", Toast.LENGTH_SHORT).show()
        }
    }
}
