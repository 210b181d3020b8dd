package com.dalretor.appsupervisor

import android.app.Application
import androidx.work.Configuration

/** Initialises WorkManager on demand (no manifest merger runs here to add its start-up provider). */
class SupervisorApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
}
