package com.dalretor.appsupervisor.ui.screens.home.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.utils.PermissionRequester

/**
 * The home screen's header: the supervisor's name and role, and a menu that asks for the location,
 * notification and background (battery) permissions and signs out.
 */
@Composable
fun UserHeader(
    homeViewModel: HomeViewModel,
    supervisorName: String,
    onLogoutClick: () -> Unit,
    userRole: String
) {
    val context = LocalContext.current
    var menuOpen by remember { mutableStateOf(false) }
    // Bumped by each launcher result so the rows re-read the granted state.
    var answers by remember { mutableIntStateOf(0) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { answers++ }
    val locationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        answers++
        PermissionRequester.requestBackgroundLocationPermission(context, permissionLauncher)
    }
    val batteryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { answers++ }

    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(supervisorName, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A2440))
            Text(userRole, fontSize = 14.sp, color = Color.Gray)
        }
        IconButton(onClick = { menuOpen = true }) {
            Image(painterResource(R.drawable.bars), contentDescription = "Menú", modifier = Modifier.size(24.dp))
        }
    }

    if (menuOpen) {
        // Read again when the menu opens and after each answer.
        val locationGranted = remember(answers) { granted(context, Manifest.permission.ACCESS_FINE_LOCATION) }
        val notificationGranted = remember(answers) {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(context, Manifest.permission.POST_NOTIFICATIONS)
        }
        val batteryUnrestricted = remember(answers) {
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
        }
        Dialog(onDismissRequest = { menuOpen = false }) {
            Column(Modifier.background(Color.White, RoundedCornerShape(12.dp)).padding(8.dp)) {
                UserMenuPermissions(
                    isLocationPermissionGranted = locationGranted,
                    onLocationPermissionClick = {
                        PermissionRequester.requestLocationPermissions(context, locationLauncher) {
                            PermissionRequester.requestBackgroundLocationPermission(context, permissionLauncher)
                        }
                    },
                    isNotificationPermissionGranted = notificationGranted,
                    onNotificationPermissionClick = {
                        PermissionRequester.requestNotificationPermissionIfNeeded(context, permissionLauncher) { answers++ }
                    },
                    isBatteryOptimizationDisabled = batteryUnrestricted,
                    onBackgroundPermissionClick = {
                        PermissionRequester.requestDisableBatteryOptimization(context, batteryLauncher)
                    }
                )
                HorizontalDivider()
                Row(
                    modifier = Modifier.fillMaxWidth().clickable {
                        menuOpen = false
                        onLogoutClick()
                    }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painterResource(R.drawable.logout_menu), contentDescription = null, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    Text("Cerrar sesión", fontSize = 15.sp, color = Color(0xFFD32F2F))
                }
            }
        }
    }
}

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
