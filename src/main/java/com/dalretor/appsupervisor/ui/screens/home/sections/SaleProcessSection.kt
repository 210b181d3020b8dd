/*
 * Shows a "Procesos de Ventas" heading above a horizontal row of three cards for the morning
 * meeting, plan execution and evening review steps. Each card shows its start and end times, or
 * "--:--" when a time is null. A click on a card reaches the caller's showModalForStep with index
 * 0, 1 or 2, but only when that card's gate allows it. The execution card also runs a pause flow
 * through ModalityViewModel, whose visibility and loading flows are collected here to drive a
 * reason modal. A local flag shows a confirmation modal before a running execution is ended.
 */
package com.dalretor.appsupervisor.ui.screens.home.sections

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.ui.screens.home.components.EndPlanningConfirmationModal
import com.dalretor.appsupervisor.ui.screens.home.components.PauseReasonModal
import com.dalretor.appsupervisor.ui.screens.home.components.SalesProcessCard
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel

/**
 * The three loading flags go to the cards' isLoading, and executionEndLoading also goes to the
 * end-planning confirmation modal.
 */
@Composable
fun SalesProcessSection(
    matinalModality: String?,
    vespertinaModality: String?,
    executionModality: String?,
    matinalStartTime: String?,
    matinalEndTime: String?,
    executionStartTime: String?,
    executionEndTime: String?,
    vespertinaStartTime: String?,
    vespertinaEndTime: String?,
    showModalForStep: (Int) -> Unit,
    executePlan: () -> Unit,
    modalityViewModel: ModalityViewModel,
    matinalEndLoading: Boolean,
    executionEndLoading: Boolean,
    vespertinaEndLoading: Boolean
) {
    // This is a plain call rather than a collected flow, so the value is read again at each
    // recomposition of this function and is shared by the pause button's label state and its click
    // branch.
    val pauseActive = modalityViewModel.isPauseActive()
    val isPauseModalVisible by modalityViewModel.isPauseModalVisible.collectAsState()
    val actionLoading by modalityViewModel.actionLoading.collectAsState()
    // remember keeps the confirmation flag across recompositions, but the flag resets if this
    // composable leaves the composition.
    val showEndPlanningModal = remember { mutableStateOf(false) }

    // This runs on every recomposition, not only when the execution start time changes.
    Log.d("ExecutionStartTime", "ExecutionStartTime: $executionStartTime")

    Text(
        text = "Procesos de Ventas",
        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
    )
    Spacer(modifier = Modifier.padding(8.dp))

    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        reverseLayout = false,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            SalesProcessCard(
                title = "Matinal de Ventas",
                description = "Reunión de planificación diaria para trazarse objetivo",
                startTime = matinalStartTime ?: "--:--",
                endTime = matinalEndTime ?: "--:--",
                imageRes = R.drawable.matinal,
                modifier = Modifier.fillParentMaxWidth(0.61538464f),
                onClick = {
                    if (matinalModality == null || matinalEndTime == null) {
                        // The modal opens while the modality or the end time is still missing. For
                        // example, with modality "X" and end "09:00" a click does nothing.
                        showModalForStep(0)
                    }
                },
                onPauseClick = { },
                isPauseActive = false,
                isLoading = matinalEndLoading
            )
        }

        item {
            SalesProcessCard(
                title = "Ejecución de Planificación",
                description = "Ejecuta las actividades planificadas para hoy.",
                startTime = executionStartTime ?: "--:--",
                endTime = executionEndTime ?: "--:--",
                imageRes = R.drawable.ejecucion_ventas,
                modifier = Modifier.fillParentMaxWidth(0.61538464f),
                onClick = {
                    if (modalityViewModel.canStartExecution()) {
                        // An execution already running asks for confirmation before ending it
                        if(executionStartTime != null && executionEndTime == null) {
                            // For example, start "10:00" with a null end time routes through the
                            // confirmation modal instead of opening step 1 directly.
                            showEndPlanningModal.value = true
                        } else {
                            // This is reached when execution has not started, or when both times
                            // are set.
                            showModalForStep(1)
                        }
                    }
                },
                onPauseClick = {
                    if (!pauseActive) {
                        // Reasons are requested before the modal is shown, so the modal's options
                        // can fill in once the flow emits.
                        modalityViewModel.fetchPauseReasons()
                        modalityViewModel.showPauseModal(true)
                    } else {
                        // The same button ends the pause while one is active, so it toggles
                        // between the two actions.
                        modalityViewModel.endPause()
                    }
                },
                isPauseActive = pauseActive,
                isLoading = executionEndLoading
            )
        }

        item {
            SalesProcessCard(
                title = "Vespertina de Ventas",
                description = "Revisión de los resultados obtenidos del día.",
                startTime = vespertinaStartTime ?: "--:--",
                endTime = vespertinaEndTime ?: "--:--",
                imageRes = R.drawable.vespertina,
                modifier = Modifier.fillParentMaxWidth(0.61538464f),
                onClick = {
                    if (modalityViewModel.canStartVespertina()) {
                        showModalForStep(2)
                    }
                },
                onPauseClick = { },
                isPauseActive = false,
                isLoading = vespertinaEndLoading
            )
        }
    }

    if (isPauseModalVisible) {
        // pauseReasons is collected only while the modal is in the composition.
        val pauseReasons by modalityViewModel.pauseReasons.collectAsState()
        PauseReasonModal(
            options = pauseReasons,
            onStartPause = { selectedReasonId ->
                modalityViewModel.startPause(selectedReasonId)
            },
            onDismiss = {
                if (!actionLoading) {
                    // Dismissal is ignored while an action is loading, so the modal stays open
                    // during a pending request.
                    modalityViewModel.showPauseModal(false)
                }
            },
            isLoading = actionLoading
        )
    }

    // Close the pause modal once the pending action has finished loading
    LaunchedEffect(actionLoading) {
        // The effect restarts whenever actionLoading changes. When a startPause call sets it true
        // and then false, this branch hides the modal.
        if (!actionLoading && isPauseModalVisible) {
            modalityViewModel.showPauseModal(false)
        }
    }

    if (showEndPlanningModal.value) {
        // Accepting clears the flag and then opens the step 1 modal, while cancelling only clears
        // the flag.
        EndPlanningConfirmationModal(
            onAccept = {
                showEndPlanningModal.value = false
                showModalForStep(1)
            },
            onCancel = { showEndPlanningModal.value = false },
            isLoading = executionEndLoading
        )
    }
}
