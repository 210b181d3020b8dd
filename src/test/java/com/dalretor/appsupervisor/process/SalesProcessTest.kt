package com.dalretor.appsupervisor.process

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.ui.screens.home.components.ModalitySelectionModal
import com.dalretor.appsupervisor.ui.screens.home.sections.SalesProcessSection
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
import org.robolectric.shadows.ShadowToast
import stubserver.BackendStub

@RunWith(RobolectricTestRunner::class)
class SalesProcessTest {
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)

    private lateinit var backend: BackendStub
    private val steps = listOf("Matinal", "Ejecución de Planificación", "Vespertina")

    @Before
    fun setUp() {
        backend = TestBackend.start()
        TestBackend.signIn(app(), SUPERVISOR_USER, SUPERVISOR_PASSWORD).getOrThrow()
        WorkManagerTestInitHelper.initializeTestWorkManager(app(), Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        placeDevice(-12.0464, -77.0428)
    }

    @After
    fun tearDown() = backend.stop()

    /** The section as the home screen joins it: a step opens the modality modal, which starts or ends it; messages show as toasts. */
    private fun showSection(vm: ModalityViewModel) = compose.setContent {
        var step by remember { mutableStateOf(-1) }
        val toastMessage by vm.toastMessage.collectAsState()
        val context = LocalContext.current
        LaunchedEffect(toastMessage) { toastMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); vm.clearToastMessage() } }
        Column {
            SalesProcessSection(
                matinalModality = vm.matinalModality.collectAsState().value,
                vespertinaModality = vm.vespertinaModality.collectAsState().value,
                executionModality = vm.executionModality.collectAsState().value,
                matinalStartTime = vm.matinalStartTime.collectAsState().value,
                matinalEndTime = vm.matinalEndTime.collectAsState().value,
                executionStartTime = vm.executionStartTime.collectAsState().value,
                executionEndTime = vm.executionEndTime.collectAsState().value,
                vespertinaStartTime = vm.vespertinaStartTime.collectAsState().value,
                vespertinaEndTime = vm.vespertinaEndTime.collectAsState().value,
                showModalForStep = { step = it },
                executePlan = {},
                modalityViewModel = vm,
                matinalEndLoading = vm.matinalEndLoading.collectAsState().value,
                executionEndLoading = vm.executionEndLoading.collectAsState().value,
                vespertinaEndLoading = vm.vespertinaEndLoading.collectAsState().value
            )
        }
        if (step >= 0) ModalitySelectionModal(steps[step], { vm.startOrEndModality(it, steps[step]); step = -1 }, { step = -1 }, false)
    }

    /** The answer resumes on the main looper, which only idling runs. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); condition() }

    private fun tapMatinalAndSave() {
        compose.onAllNodesWithContentDescription("Iniciar")[0].performClick()
        compose.onNodeWithText("Guardar").performClick()
    }

    @Test
    fun matinalStartsAndEndsOnTheStandInAndShowsItsTimes() {
        val vm = modalityViewModel()
        showSection(vm)
        tapMatinalAndSave()
        waitFor { vm.matinalStartTime.value != null }
        compose.onNodeWithText("Inicio: " + AppUtils.formatTime(vm.matinalStartTime.value!!)).assertExists()
        tapMatinalAndSave()
        waitFor { vm.matinalEndTime.value != null }
        compose.onNodeWithText("Fin: " + AppUtils.formatTime(vm.matinalEndTime.value!!)).assertExists()
        compose.onAllNodesWithContentDescription("Proceso Completado").assertCountEquals(1)
        // ending Matinal sends the location "En Camino"
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosForUniqueWork("LocationWork_En Camino").get().size)

        val reopened = modalityViewModel() // on open, today's modalities come back from the stand-in
        reopened.fetchModalitiesForToday()
        waitFor { reopened.modalityState.value is UiState.Success }
        assertEquals(listOf(vm.matinalStartTime.value, vm.matinalEndTime.value).map { AppUtils.formatTime(it!!) },
            listOf(reopened.matinalStartTime.value, reopened.matinalEndTime.value).map { AppUtils.formatTime(it!!) })
    }

    @Test
    fun ejecucionBeforeMatinalEndsIsRefused() {
        val vm = modalityViewModel()
        showSection(vm)
        compose.onAllNodesWithContentDescription("Iniciar")[1].performScrollTo().performClick()
        compose.onNodeWithText("Guardar").assertDoesNotExist()
        vm.startOrEndModality("Presencial", "Ejecución de Planificación")
        compose.waitForIdle()
        assertEquals("Debe finalizar la Matinal antes de iniciar la Ejecución de Planificación.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPauseWithAReasonStartsAndEndsAndASecondStartIsRefused() {
        val vm = modalityViewModel()
        showSection(vm)
        vm.startOrEndModality("Presencial", "Matinal")
        waitFor { vm.matinalStartTime.value != null }
        vm.startOrEndModality("Presencial", "Matinal")
        waitFor { vm.matinalEndTime.value != null }
        vm.startOrEndModality("Presencial", "Ejecución de Planificación")
        waitFor { !vm.actionLoading.value && vm.executionStartTime.value != null }

        compose.onNodeWithContentDescription("Pausa").performScrollTo().performClick()
        waitFor { vm.pauseReasons.value.isNotEmpty() }
        val reason = vm.pauseReasons.value.first()
        compose.onNodeWithText(reason.reason).performClick()
        compose.onNodeWithText("Iniciar pausa").performClick()
        waitFor { vm.isPauseActive() }
        compose.onNodeWithText("En Pausa...").assertExists()

        vm.startPause(reason.id)
        compose.waitForIdle()
        assertEquals("Ya hay una pausa activa.", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithContentDescription("Pausa").performScrollTo().performClick()
        waitFor { !vm.isPauseActive() }
        compose.onNodeWithText("En Pausa...").assertDoesNotExist()
        val pause = runBlocking { trackingRepository().findPausesByUserCodeAndDate(SUPERVISOR_CODE, vm.dateFormatter.format(android.icu.util.Calendar.getInstance().time)) }.getOrThrow().single()
        assertEquals(reason.id, pause.reason.id)
        assertNotNull(pause.endTime)
    }
}
