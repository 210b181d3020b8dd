package com.dalretor.appsupervisor.process

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.data.model.tracking.request.EndModalityRequest
import com.dalretor.appsupervisor.data.model.tracking.request.StartModalityRequest
import com.dalretor.appsupervisor.ui.activities.HomeActivity
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel
import com.dalretor.appsupervisor.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.BackendStub

/**
 * The sales process cards of the home screen, from the launcher signed in as jperez, on a phone-sized
 * screen: on Robolectric's default 470dp height the cards are taller than the list's viewport.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class SalesProcessTest {
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub

    @Before
    fun setUp() {
        backend = TestBackend.start()
        TestBackend.signIn(app(), SUPERVISOR_USER, SUPERVISOR_PASSWORD).getOrThrow()
        WorkManagerTestInitHelper.initializeTestWorkManager(app(), Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        placeDevice(-12.0464, -77.0428)
    }

    @After
    fun tearDown() = backend.stop()

    /** Replies resume on the main looper, which only idling runs. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle(); condition()
    }

    private fun waitForText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the home screen and scrolls its list down to the sales process cards. */
    private fun launchHome() = ActivityScenario.launch(HomeActivity::class.java).also {
        waitForText("Preventa de Hoy")
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Preventa de Hoy")))
            .performScrollToIndex(2)
    }

    private fun tapStart(card: Int) = compose.onAllNodesWithContentDescription("Iniciar")[card].performScrollTo().performClick()

    /** Today's modalities as the stand-in holds them, dated by Android's clock as the app dates them. */
    private fun recorded() = runBlocking { trackingRepository().findModalityByUserCodeAndDate(SUPERVISOR_CODE, androidNow().take(10)) }
        .getOrThrow().associateBy { it.status }

    /** Starts Matinal through its modality modal, until the card shows the time the stand-in recorded. */
    private fun startMatinal() {
        tapStart(0)
        compose.onNodeWithText("Guardar").performClick()
        waitFor { recorded()["Matinal"] != null }
        waitForText("Inicio: " + AppUtils.formatTime(recorded().getValue("Matinal").startTime!!))
    }

    @Test
    fun matinalStartsAndEndsOnTheStandInAndShowsItsTimes() {
        launchHome()
        startMatinal()
        tapStart(0) // a started Matinal ends without the modal
        waitFor { recorded().getValue("Matinal").endTime != null }
        waitForText("Fin: " + AppUtils.formatTime(recorded().getValue("Matinal").endTime!!))
        compose.onAllNodesWithContentDescription("Proceso Completado").assertCountEquals(1)
        // ending Matinal sends the location "En Camino"
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosForUniqueWork("LocationWork_En Camino").get().size)
    }

    @Test
    fun ejecucionBeforeMatinalEndsIsRefused() {
        launchHome()
        startMatinal()
        tapStart(1)
        compose.waitForIdle()
        // Matinal's own modal may still be open: it closes only if a frame saw its save loading.
        compose.onNodeWithText("Ejecución de Planificación - Selección de Modalidad").assertDoesNotExist()
        assertEquals(setOf("Matinal"), recorded().keys)
    }

    @Test
    fun aPauseWithAReasonStartsAndEndsAndASecondStartIsRefused() {
        // Matinal done and Ejecución running on the stand-in: the home screen picks them up on open.
        runBlocking {
            val tracking = trackingRepository()
            tracking.startModality(StartModalityRequest("Presencial", "Matinal", SUPERVISOR_CODE, 0.0, 0.0, androidNow())).getOrThrow()
            tracking.endModality(EndModalityRequest("Matinal", SUPERVISOR_CODE, "0.0", "0.0", androidNow())).getOrThrow()
            tracking.startModality(StartModalityRequest("Presencial", "Ejecución de Planificación", SUPERVISOR_CODE, 0.0, 0.0, androidNow())).getOrThrow()
        }
        val reason = runBlocking { trackingRepository().getPauseReasons() }.getOrThrow().first()
        val home = launchHome()

        compose.onNodeWithContentDescription("Pausa").performScrollTo().performClick()
        waitForText(reason.reason)
        compose.onNodeWithText(reason.reason).performClick()
        compose.onNodeWithText("Iniciar pausa").performClick()
        waitForText("En Pausa...")

        home.onActivity { ViewModelProvider(it)[ModalityViewModel::class.java].startPause(reason.id) }
        compose.waitForIdle()
        assertEquals("Ya hay una pausa activa.", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithContentDescription("Pausa").performScrollTo().performClick()
        waitFor { compose.onAllNodes(hasText("En Pausa...")).fetchSemanticsNodes().isEmpty() }
        val pause = runBlocking { trackingRepository().findPausesByUserCodeAndDate(SUPERVISOR_CODE, androidNow().take(10)) }.getOrThrow().single()
        assertEquals(reason.id, pause.reason.id)
        assertNotNull(pause.endTime)
    }
}
