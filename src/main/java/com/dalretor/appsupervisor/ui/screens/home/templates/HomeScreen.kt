/*
 * Builds the supervisor's home screen from two view models by collecting their state flows into
 * Compose state and starting the day's data fetches. It then renders the sales, presale and
 * sales-process sections inside a pull-to-refresh list. A spinner replaces the whole list while
 * either statistics state is UiState.Loading or the modality view model reports loading. Tapping a
 * step in the sales-process section either opens a modality-selection modal, when that step has no
 * start time yet, or calls startOrEndModality directly with "Presencial". The step index is shared
 * between the tap handler and the modal through currentStep, so it is always assigned before
 * showModalityModal becomes true.
 */
package com.dalretor.appsupervisor.ui.screens.home.templates

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.ui.screens.home.components.ModalitySelectionModal
import com.dalretor.appsupervisor.ui.screens.home.components.UserHeader
import com.dalretor.appsupervisor.ui.screens.home.sections.PresaleSection
import com.dalretor.appsupervisor.ui.screens.home.sections.SalesProcessSection
import com.dalretor.appsupervisor.ui.screens.home.sections.SalesSection
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel
import kotlinx.coroutines.launch

/**
 * Stateless toward its callers: all screen data comes from the two view models, and navController
 * is only forwarded to SalesSection.
 */
@Composable
fun HomeScreen(
    homeViewModel: HomeViewModel,
    modalityViewModel: ModalityViewModel,
    navController: NavController
) {
    // Used both for the Toast and for logout, so it is read once here.
    val context = LocalContext.current

    // The name feeds the header, while usuarioSupervisor keys the fetch effect below and is passed
    // to both statistics calls and the refresh.
    val postVentaSupervisorName by homeViewModel.supervisorName.collectAsState()
    val usuarioSupervisor by homeViewModel.usuarioSupervisor.collectAsState()


    homeViewModel.sessionManager.fetchSupervisorData()

    // actionLoading drives the modal's spinner, blocks its dismissal and triggers its closing
    // effect.
    val actionLoading by modalityViewModel.actionLoading.collectAsState()
    // These three flags are only forwarded to SalesProcessSection, one per step, as its
    // end-loading indicators.
    val isMatinalLoading by modalityViewModel.matinalEndLoading.collectAsState()
    val isExecutionLoading by modalityViewModel.executionEndLoading.collectAsState()
    val isVespertinaLoading by modalityViewModel.vespertinaEndLoading.collectAsState()

    // A null value means there is nothing to show.
    val toastMessage by modalityViewModel.toastMessage.collectAsState()

    // For each step, a null start time decides whether a tap opens the modal or acts directly.
    val matinalModality by modalityViewModel.matinalModality.collectAsState()
    val matinalStartTime by modalityViewModel.matinalStartTime.collectAsState()
    val matinalEndTime by modalityViewModel.matinalEndTime.collectAsState()

    val executionModality by modalityViewModel.executionModality.collectAsState()
    val executionStartTime by modalityViewModel.executionStartTime.collectAsState()
    val executionEndTime by modalityViewModel.executionEndTime.collectAsState()

    val vespertinaModality by modalityViewModel.vespertinaModality.collectAsState()
    val vespertinaStartTime by modalityViewModel.vespertinaStartTime.collectAsState()
    val vespertinaEndTime by modalityViewModel.vespertinaEndTime.collectAsState()

    // Held with remember, so it survives recomposition but not an activity recreation.
    var showModalityModal by remember { mutableStateOf(false) }
    // A value of -1 means no step has been picked yet. showModalForStep sets it to 0, 1 or 2 before the
    // modal is shown.
    var currentStep by remember { mutableStateOf(-1) }

    // Collect estados para SalesSection y PresaleSection
    val salesStatsState = homeViewModel.salesStats.collectAsState().value
    // Both UiState values feed the global loading check and are passed on to their sections.
    val orderStatsState = homeViewModel.orderStats.collectAsState().value

    // Collect isLoading del ModalityViewModel
    val modalityLoading = modalityViewModel.isLoading.collectAsState().value

    // Estado general de carga, incluyendo modalityLoading
    val isLoading = salesStatsState is UiState.Loading || orderStatsState is UiState.Loading || modalityLoading
    // The two flags are OR-ed below, so the refresh indicator stays visible until both view models
    // finish.
    val homeRefreshing by homeViewModel.isRefreshing.collectAsState()
    val salesRefreshing by modalityViewModel.isRefreshing.collectAsState()

    // Observar el estado combinado de refresco
    val isRefreshing = homeRefreshing || salesRefreshing

    // Scope de corrutinas para manejar operaciones suspend
    val coroutineScope = rememberCoroutineScope()

    // Fetch de datos necesarios
    LaunchedEffect(usuarioSupervisor) {
        // The effect runs on first composition and again whenever usuarioSupervisor changes,
        // cancelling any run still in progress. The four calls are made in this order inside that
        // one coroutine.
        homeViewModel.fetchOrderStatistics(usuarioSupervisor)
        homeViewModel.fetchSaleStatistics(usuarioSupervisor)
        modalityViewModel.fetchModalitiesForToday()
        modalityViewModel.fetchPausesForToday()
    }

    // Manejar el cierre de los modales después de la acción
    LaunchedEffect(actionLoading) {
        // The effect only reruns when actionLoading changes, so it reacts to a request finishing.
        // For example, confirming sets actionLoading to true and the modal stays open with its
        // spinner; when it returns to false, the modal closes.
        if (!actionLoading && showModalityModal) {
            showModalityModal = false
        }
    }

    // Mostrar Toast si hay un mensaje
    LaunchedEffect(toastMessage) {
        // Keyed on the message itself, so the same non-null text shows only once until the value
        // changes.
        toastMessage?.let {
            // Shown before clearing, so the Toast uses the current text even though the flow is
            // reset right after.
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            // Limpiar el mensaje para evitar múltiples Toasts
            modalityViewModel.clearToastMessage()
        }
    }

    // Estructura principal de la pantalla
    Scaffold(
        topBar = {
            UserHeader(
                homeViewModel = homeViewModel,
                supervisorName = postVentaSupervisorName,
                onLogoutClick = { homeViewModel.logout(context) },
                userRole = "Supervisor de Ventas"
            )
        },
        content = { innerPadding ->
            // Box con el padding del Scaffold (sin padding inferior) y fondo blanco
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = innerPadding.calculateStartPadding(LayoutDirection.Ltr),
                        top = innerPadding.calculateTopPadding(),
                        end = innerPadding.calculateEndPadding(LayoutDirection.Ltr),
                        bottom = 0.dp
                    )
                    .background(Color.White)
            ) {
                // While loading, SwipeRefresh and the list are not composed at all, so a
                // pull-to-refresh is impossible until all three loading sources are clear.
                if (isLoading) {
                    // Mostrar indicador de carga mientras se obtienen los datos
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    // Contenido principal envuelto en SwipeRefresh
                    SwipeRefresh(
                        state = rememberSwipeRefreshState(isRefreshing = isRefreshing),
                        onRefresh = {
                            // Lógica de actualización usando coroutineScope
                            coroutineScope.launch {
                                // Refrescar ambos ViewModels simultáneamente
                                launch { homeViewModel.refreshStatistics(usuarioSupervisor) }
                                // These refreshes are separate children of the same coroutine, so
                                // the two view models refresh concurrently; each clears its own
                                // refreshing flag once its fetches have finished.
                                launch { modalityViewModel.refreshModalities() }
                            }
                        }
                    ) {
                        // The top padding is 0 because the surrounding Box already applies the
                        // Scaffold's top inset. The bottom padding is 16 because that Box drops
                        // the Scaffold's bottom inset.
                        LazyColumn(
                            contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp), // Ajustar bottom según necesidad
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Sección de Ventas
                            item {
                                // Receives the raw UiState and decides itself how to render each
                                // state.
                                SalesSection(
                                    salesStatsState = salesStatsState,
                                    navController = navController
                                )
                            }
                            // Sección de Preventa
                            item {
                                // Receives only the order statistics state and gets no navigation.
                                PresaleSection(orderStatsState)
                            }
                            // Sección de Proceso de Ventas
                            item {
                                // Gets the modality, start time and end time of all three steps.
                                // It reports taps back through showModalForStep using indices 0
                                // (Matinal), 1 (Ejecución de Planificación) and 2 (Vespertina).
                                SalesProcessSection(
                                    matinalModality = matinalModality,
                                    vespertinaModality = vespertinaModality,
                                    executionModality = executionModality,
                                    matinalStartTime = matinalStartTime,
                                    matinalEndTime = matinalEndTime,
                                    executionStartTime = executionStartTime,
                                    executionEndTime = executionEndTime,
                                    vespertinaStartTime = vespertinaStartTime,
                                    vespertinaEndTime = vespertinaEndTime,
                                    showModalForStep = { step ->
                                        currentStep = step
                                        when(step) {
                                            // For example, tapping step 0 with matinalStartTime
                                            // null opens the modal titled "Matinal". Once a start
                                            // time exists, the same tap calls
                                            // startOrEndModality("Presencial", "Matinal") without
                                            // any modal. Any step outside 0..2 still updates
                                            // currentStep but matches no branch.
                                            0 -> if (matinalStartTime == null) showModalityModal = true else modalityViewModel.startOrEndModality(
                                                "Presencial",
                                                "Matinal"
                                            )
                                            // Same rule for the planning-execution step, keyed on
                                            // executionStartTime.
                                            1 -> if (executionStartTime == null) showModalityModal = true else modalityViewModel.startOrEndModality(
                                                "Presencial",
                                                "Ejecución de Planificación"
                                            )
                                            // Same rule for the afternoon step, keyed on
                                            // vespertinaStartTime.
                                            2 -> if (vespertinaStartTime == null) showModalityModal = true else modalityViewModel.startOrEndModality(
                                                "Presencial",
                                                "Vespertina"
                                            )
                                        }
                                    },
                                    executePlan = { Log.d("HomeContent", "Ejecución de planificación iniciada") },
                                    modalityViewModel = modalityViewModel,
                                    matinalEndLoading = isMatinalLoading,
                                    executionEndLoading = isExecutionLoading,
                                    vespertinaEndLoading = isVespertinaLoading,
                                )
                            }
                        }
                    }
                }
            }
        }
    )

    // Modal para selección de modalidad
    if (showModalityModal) {
        // Maps the shared step index to the modal's title. Any other index, such as the initial
        // -1, falls back to the generic "Modalidad".
        val stage = when (currentStep) {
            0 -> "Matinal"
            1 -> "Ejecución de Planificación"
            2 -> "Vespertina"
            else -> "Modalidad"
        }
        // Composed outside the Scaffold so it sits above the whole screen, and only while
        // showModalityModal is true.
        ModalitySelectionModal(
            modalityType = stage,
            onConfirm = { selectedModality ->
                when (currentStep) {
                    // Confirming does not hide the modal here; it closes through the actionLoading
                    // effect once the request completes. An index outside 0..2 leaves onConfirm
                    // doing nothing.
                    0 -> modalityViewModel.startOrEndModality(selectedModality, "Matinal")
                    1 -> modalityViewModel.startOrEndModality(selectedModality, "Ejecución de Planificación")
                    2 -> modalityViewModel.startOrEndModality(selectedModality, "Vespertina")
                }
            },
            onDismiss = {
                if (!actionLoading) {
                    // Dismissal is ignored while actionLoading is true, so the modal cannot be
                    // closed in the middle of a request.
                    showModalityModal = false
                }
            },
            isLoading = actionLoading
        )
    }
}
