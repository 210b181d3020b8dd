/*
 * Runs LocationWorker once through a test WorkManager against a stub back end, and checks what it
 * sent and what it scheduled next. After sign-in and a simulated GPS fix, the test enqueues a
 * one-time request with modalityStatus "En Camino" and polls until the work succeeds. It then
 * reads the day's locations back through the tracking repository and expects exactly one record
 * with those coordinates and that status. It also expects a single enqueued unique work named
 * "LocationWork_En Camino".
 */
package com.dalretor.appsupervisor.process

import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.work.LocationWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationWorkerTest {

    @Test
    fun oneRunSendsTheDeviceLocationWithItsStatusAndSchedulesTheNext() {
        val backend = TestBackend.start()
        try {
            TestBackend.signIn(app(), SUPERVISOR_USER, SUPERVISOR_PASSWORD).getOrThrow()
            WorkManager.getInstance(app()) // the app's own initialisation (SupervisorApp) must hold
            // Replaces the app's WorkManager with a test one running on a SynchronousExecutor.
            WorkManagerTestInitHelper.initializeTestWorkManager(
                app(), Configuration.Builder().setExecutor(SynchronousExecutor()).build()
            )
            placeDevice(-12.0464, -77.0428)
            val run = OneTimeWorkRequestBuilder<LocationWorker>()
                .setInputData(workDataOf("modalityStatus" to "En Camino")).build()
            val workManager = WorkManager.getInstance(app())
            workManager.enqueue(run).result.get()
            // A CoroutineWorker finishes on Dispatchers.Default
            val deadline = System.currentTimeMillis() + 10_000
            // Polls every 50 ms for up to 10 s; if the deadline passes, the assertion below
            // reports the last state seen.
            while (workManager.getWorkInfoById(run.id).get()?.state != WorkInfo.State.SUCCEEDED &&
                System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(run.id).get()?.state)

            val sent = runBlocking { trackingRepository().findLocationsByUserCodeAndDate(SUPERVISOR_CODE, today()) }
                .getOrThrow().single()
            assertEquals(listOf(-12.0464, -77.0428, "En Camino"), listOf(sent.latitude, sent.longitude, sent.status))
            // single() fails unless exactly one follow-up run exists under that unique name.
            val next = workManager.getWorkInfosForUniqueWork("LocationWork_En Camino").get().single()
            assertEquals(WorkInfo.State.ENQUEUED, next.state)
        } finally {
            // Stops the back end even when an assertion fails.
            backend.stop()
        }
    }
}
