/*
 * Drives a supervisor's day through three ordered modalities ("Matinal", "Ejecución de
 * Planificación", "Vespertina") and optional pauses. Each start or end is sent to
 * TrackingRepository with the current location and timestamp. The name, start time and end time of
 * each modality live in StateFlows. These are seeded from SessionManager and written back to it
 * when the day is fetched, so stored values show before the server answers.
 * fetchModalitiesForToday and fetchPausesForToday reconcile local state with the server, and
 * startOrEndModality uses the stored times to choose between starting and ending and to enforce
 * the order. Location reporting is a WorkManager job tagged "LocationWorkTag" whose status string
 * ("En Camino", "Planificación", "En Pausa") follows the current step, and every new job first
 * cancels the old one.
 */
package com.dalretor.appsupervisor.ui.screens.home.viewmodels

import android.app.Application
import android.icu.util.Calendar
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.tracking.PauseReason
import com.dalretor.appsupervisor.data.model.tracking.request.EndModalityRequest
import com.dalretor.appsupervisor.data.model.tracking.request.EndPauseRequest
import com.dalretor.appsupervisor.data.model.tracking.request.StartModalityRequest
import com.dalretor.appsupervisor.data.model.tracking.request.StartPauseRequest
import com.dalretor.appsupervisor.data.model.tracking.response.ModalityResponse
import com.dalretor.appsupervisor.data.model.tracking.response.PauseResponse
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.utils.LocationHelper
import com.dalretor.appsupervisor.work.LocationWorker
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Dependencies come in through the constructor, and the AndroidViewModel application is used only
 * to reach WorkManager. All coroutines run in viewModelScope, so pending requests are cancelled
 * when the ViewModel is cleared.
 */
class ModalityViewModel(
    application: Application,
    private val repository: TrackingRepository,
    private val sessionManager: SessionManager,
    private val locationHelper: LocationHelper
) : AndroidViewModel(application) {

    /**
     * Holds the text of the next toast, and null means nothing to show. A StateFlow drops a value
     * equal to the current one, so the same message only shows again after clearToastMessage
     * resets it to null.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage

    /**
     * Both daily fetches share this flag. Each sets it true before launching and false when it
     * finishes, so while refreshModalities runs both, it already reads false once the faster fetch
     * completes.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * True while startModality, startPause or endPause waits for its request; ending a modality
     * uses the per-modality flags below instead.
     */
    private val _actionLoading = MutableStateFlow(false)
    val actionLoading: StateFlow<Boolean> = _actionLoading

    /**
     * There is one flag per modality, set only through setEndLoading around endModality's request,
     * so each end button can show its own spinner.
     */
    private val _matinalEndLoading = MutableStateFlow(false)
    private val _executionEndLoading = MutableStateFlow(false)
    private val _vespertinaEndLoading = MutableStateFlow(false)


    /**
     * Starts as Loading and is changed only by fetchModalitiesForToday. Success carries the whole
     * server list, including entries whose status matches none of the three modalities. Error
     * carries the exception message or a fixed fallback.
     */
    private val _modalityState =
        MutableStateFlow<UiState<List<ModalityResponse>>>(UiState.Loading) // Estado general para modalidades
    val modalityState: StateFlow<UiState<List<ModalityResponse>>> = _modalityState

    /**
     * Each modality has a triple of flows: the name (equal to the status string when the modality
     * exists today, null otherwise), the start time and the end time. All are read from
     * SessionManager at construction, so the last stored day stays visible until a fetch replaces
     * or clears it.
     */
    private val _matinalModality = MutableStateFlow(sessionManager.getModality("Matinal"))
    val matinalModality: StateFlow<String?> = _matinalModality
    private val _matinalStartTime =
        MutableStateFlow(sessionManager.getModalityStartTime("Matinal"))
    val matinalStartTime: StateFlow<String?> = _matinalStartTime
    private val _matinalEndTime =
        MutableStateFlow(sessionManager.getModalityEndTime("Matinal"))
    val matinalEndTime: StateFlow<String?> = _matinalEndTime
    private val _executionModality =
        MutableStateFlow(sessionManager.getModality("Ejecución de Planificación"))
    val executionModality: StateFlow<String?> = _executionModality
    private val _executionStartTime =
        MutableStateFlow(sessionManager.getModalityStartTime("Ejecución de Planificación"))
    val executionStartTime: StateFlow<String?> = _executionStartTime
    private val _executionEndTime =
        MutableStateFlow(sessionManager.getModalityEndTime("Ejecución de Planificación"))
    val executionEndTime: StateFlow<String?> = _executionEndTime
    private val _vespertinaModality =
        MutableStateFlow(sessionManager.getModality("Vespertina"))
    val vespertinaModality: StateFlow<String?> = _vespertinaModality
    private val _vespertinaStartTime =
        MutableStateFlow(sessionManager.getModalityStartTime("Vespertina"))
    val vespertinaStartTime: StateFlow<String?> = _vespertinaStartTime
    private val _vespertinaEndTime =
        MutableStateFlow(sessionManager.getModalityEndTime("Vespertina"))
    val vespertinaEndTime: StateFlow<String?> = _vespertinaEndTime

    /**
     * dateFormatter builds the yyyy-MM-dd day key used to query today's modalities and pauses.
     * dateTimeFormatter builds the local timestamp, without zone or milliseconds, that goes into
     * every start and end request and into the flows.
     */
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())


    /**
     * These are read-only views of the per-modality end flags, and each getter returns the same
     * backing flow every time.
     */
    val matinalEndLoading: StateFlow<Boolean> get() = _matinalEndLoading
    val executionEndLoading: StateFlow<Boolean> get() = _executionEndLoading
    val vespertinaEndLoading: StateFlow<Boolean> get() = _vespertinaEndLoading


    /**
     * Returns the launched Job so refreshModalities can join it. isLoading is set before the
     * launch, so it is already true when the function returns. With no stored supervisor, the
     * query runs with an empty user code.
     */
    fun fetchModalitiesForToday(): Job {
        _isLoading.value = true // Inicia la carga
        return viewModelScope.launch {
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            val userCode = supervisor?.codigoSupervisor ?: ""
            val today = dateFormatter.format(Calendar.getInstance().time)
            val result = repository.findModalityByUserCodeAndDate(userCode, today)

            Log.d("TrackingViewModel", "fetchModalitiesForToday: $result")

            // The set starts with all three statuses, and each one found in the response is
            // removed. Whatever remains is wiped from the session and the flows below. Example: a
            // response with only a Matinal entry leaves Execution and Vespertina in the set, so
            // both are cleared.
            val missingModalities = mutableSetOf(
                "Matinal",
                "Ejecución de Planificación",
                "Vespertina"
            )

            if (result.isSuccess) {
                // A null success value is treated as an empty list, which clears all three
                // modalities. Entries are applied in order, so if a status appears twice the later
                // entry wins. Entries with unknown statuses are skipped here.
                val modalities = result.getOrNull() ?: emptyList()
                Log.d("TrackingViewModel", "Modalidades obtenidas: $modalities")

                // Procesar cada modalidad obtenida
                modalities.forEach { modality ->
                    when (modality.status) {
                        "Matinal" -> {
                            // The flow gets the server end time as it is, possibly null, while the
                            // session stores a missing end time as an empty string.
                            _matinalModality.value = modality.status
                            _matinalStartTime.value = modality.startTime
                            _matinalEndTime.value = modality.endTime
                            sessionManager.saveModality("Matinal", modality.status)
                            sessionManager.saveModalityStartTime("Matinal", modality.startTime)
                            sessionManager.saveModalityEndTime("Matinal", modality.endTime ?: "")
                            missingModalities.remove("Matinal") // Quitar de la lista temporal
                        }

                        "Ejecución de Planificación" -> {
                            Log.d(
                                "TrackingViewModel",
                                "updateModalityState: $modality, ${modality.startTime}, ${modality.endTime}"
                            )
                            _executionModality.value = modality.status
                            _executionStartTime.value = modality.startTime
                            _executionEndTime.value = modality.endTime
                            sessionManager.saveModality(
                                "Ejecución de Planificación",
                                modality.status
                            )
                            sessionManager.saveModalityStartTime(
                                "Ejecución de Planificación",
                                modality.startTime
                            )
                            sessionManager.saveModalityEndTime(
                                "Ejecución de Planificación",
                                modality.endTime ?: ""
                            )
                            // Only this branch touches location work. A finished execution stops
                            // all tagged jobs, while an unfinished one leaves any running job as
                            // it is.
                            if (modality.startTime != null && modality.endTime != null) {
                                // La Ejecución de Planificación ya terminó: se detiene el envío de ubicación
                                Log.d(
                                    "TrackingViewModel",
                                    "Deteniendo envío de ubicación - Ejecución de Planificación completada"
                                )
                                stopSendingLocation()
                            }
                            missingModalities.remove("Ejecución de Planificación") // Quitar de la lista temporal
                        }

                        "Vespertina" -> {
                            _vespertinaModality.value = modality.status
                            _vespertinaStartTime.value = modality.startTime
                            _vespertinaEndTime.value = modality.endTime
                            sessionManager.saveModality("Vespertina", modality.status)
                            sessionManager.saveModalityStartTime("Vespertina", modality.startTime)
                            sessionManager.saveModalityEndTime("Vespertina", modality.endTime ?: "")
                            missingModalities.remove("Vespertina") // Quitar de la lista temporal
                        }
                    }
                }

                // Limpiar modalidades que no están en la respuesta
                missingModalities.forEach { type ->
                    sessionManager.clearModality(type)
                    sessionManager.clearModalityStartTime(type)
                    sessionManager.clearModalityEndTime(type)
                    when (type) {
                        "Matinal" -> {
                            _matinalModality.value = null
                            _matinalStartTime.value = null
                            _matinalEndTime.value = null
                        }

                        "Ejecución de Planificación" -> {
                            _executionModality.value = null
                            _executionStartTime.value = null
                            _executionEndTime.value = null
                        }

                        "Vespertina" -> {
                            _vespertinaModality.value = null
                            _vespertinaStartTime.value = null
                            _vespertinaEndTime.value = null
                        }
                    }
                }

                _isLoading.value = false
                _modalityState.value = UiState.Success(modalities) // Actualiza el estado general
            } else {
                // On failure, local progress is not kept. All three modalities are cleared in the
                // session and in memory, and location work is stopped, so the UI shows an empty
                // day until a later fetch succeeds.
                Log.e("TrackingViewModel", "Error al obtener modalidades: ${result.exceptionOrNull()}")
                clearSessionModalities() // Si hay error, limpia todas las modalidades de la sesión
                stopSendingLocation()
                _isLoading.value = false
                _modalityState.value =
                    UiState.Error(result.exceptionOrNull()?.message ?: "Error al obtener modalidades")
            }
        }
    }

    /**
     * Resets every stored and in-memory value of the three modalities to the absent state. It is
     * called only from the failure path of fetchModalitiesForToday.
     */
    private fun clearSessionModalities() {
        sessionManager.clearModality("Matinal")
        sessionManager.clearModality("Ejecución de Planificación")
        sessionManager.clearModality("Vespertina")
        sessionManager.clearModalityStartTime("Matinal")
        sessionManager.clearModalityStartTime("Ejecución de Planificación")
        sessionManager.clearModalityStartTime("Vespertina")
        sessionManager.clearModalityEndTime("Matinal")
        sessionManager.clearModalityEndTime("Ejecución de Planificación")
        sessionManager.clearModalityEndTime("Vespertina")

        // Actualizar el estado en memoria
        _matinalModality.value = null
        _matinalStartTime.value = null
        _matinalEndTime.value = null
        _executionModality.value = null
        _executionStartTime.value = null
        _executionEndTime.value = null
        _vespertinaModality.value = null
        _vespertinaStartTime.value = null
        _vespertinaEndTime.value = null

        Log.d("TrackingViewModel", "clearSessionModalities: Modalidades de la sesión eliminadas")
    }

    /**
     * Returns its Job for the same reason as fetchModalitiesForToday. It writes only to
     * SessionManager and exposes no pause flow; isPauseActive reads the session directly.
     */
    fun fetchPausesForToday(): Job {
        _isLoading.value = true // Inicia la carga
        return viewModelScope.launch {
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            val userCode = supervisor?.codigoSupervisor ?: ""
            val today = dateFormatter.format(Calendar.getInstance().time)
            val result = repository.findPausesByUserCodeAndDate(userCode, today)

            if (result.isSuccess) {
                val pauses = result.getOrNull() ?: emptyList()
                Log.d("TrackingViewModel", "Pausas obtenidas: $pauses")

                // Filtrar las pausas activas
                val activePauses = pauses.filter { it.endTime == null }

                // A pause counts as active only when its endTime is null. saveActivePause is
                // called once per active pause in list order, with the reason name from the nested
                // reason object and the start time. With no active pause, any stored pause is
                // cleared.
                if (activePauses.isNotEmpty()) {
                    // Guardar pausas activas en SessionManager
                    activePauses.forEach { pause ->
                        sessionManager.saveActivePause(pause.reason.reason, pause.startTime)
                    }
                } else {
                    clearSessionPauses() // Si no hay pausas activas, limpia el SessionManager
                }
            } else {
                Log.e("TrackingViewModel", "Error al obtener pausas: ${result.exceptionOrNull()}")
                // A failed request also clears the stored pause, so after a network error the UI
                // treats the user as not paused.
                clearSessionPauses() // Si hay error, limpia las pausas activas en SessionManager
            }

            _isLoading.value = false
        }
    }


    /**
     * True only while refreshModalities waits for both fetches.
     */
    val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Both calls launch their own coroutines, which run in parallel. This function waits for both
     * and then clears isRefreshing; exceptions thrown inside those coroutines never reach this try
     * block.
     */
    suspend fun refreshModalities(){
            _isRefreshing.value = true
            try {


                // Ejecutar llamadas en paralelo
                joinAll(fetchModalitiesForToday(), fetchPausesForToday())
            } catch (e: Exception) {
            }
            _isRefreshing.value = false
    }


    /**
     * Removes the active pause from SessionManager only and does not touch location work.
     */
    private fun clearSessionPauses() {
        sessionManager.clearActivePause()
        Log.d("TrackingViewModel", "clearSessionPauses: Pausas eliminadas de la sesión")
    }

    /**
     * Actualiza el estado en memoria de una modalidad.
     */
    private fun updateModalityState(modality: String, startTime: String?, endTime: String?) {
        // Writes only the in-memory flows, not SessionManager. startModality relies on it, so a
        // newly started modality is persisted only when the next fetch saves it. An unknown
        // modality name changes nothing.
        Log.d("TrackingViewModel", "updateModalityState: $modality, $startTime, $endTime")
        when (modality) {
            "Matinal" -> {
                _matinalModality.value = modality
                _matinalStartTime.value = startTime
                _matinalEndTime.value = endTime
            }

            "Ejecución de Planificación" -> {
                Log.d("TrackingViewModel", "updateModalityState: $modality, $startTime, $endTime")
                _executionModality.value = modality
                _executionStartTime.value = startTime
                _executionEndTime.value = endTime
            }

            "Vespertina" -> {
                _vespertinaModality.value = modality
                _vespertinaStartTime.value = startTime
                _vespertinaEndTime.value = endTime
            }
        }
    }

    /**
     * Verifica si se puede iniciar la Ejecución de Planificación.
     */
    fun canStartExecution(): Boolean {
        // Example: once Matinal is ended, its end time is a non-null timestamp, so this returns
        // true. It does not check whether the execution is already running.
        return _matinalEndTime.value != null // La Matinal debe estar completa
    }

    /**
     * Verifica si se puede iniciar la Vespertina.
     */
    fun canStartVespertina(): Boolean {
        // The same rule applies one step later: Vespertina is allowed once the execution has an
        // end time.
        return _executionEndTime.value != null // La Ejecución debe estar completa
    }

    private fun setEndLoading(modalityType: String, isLoading: Boolean) {
        // Unknown modality names are ignored, so no flag changes.
        when (modalityType) {
            "Matinal" -> _matinalEndLoading.value = isLoading
            "Ejecución de Planificación" -> _executionEndLoading.value = isLoading
            "Vespertina" -> _vespertinaEndLoading.value = isLoading
        }
    }

    private fun getEndLoading(modalityType: String): StateFlow<Boolean> {
        // For an unknown name a new flow holding false is created on each call, so that flow is
        // never shared or updated.
        return when (modalityType) {
            "Matinal" -> _matinalEndLoading
            "Ejecución de Planificación" -> _executionEndLoading
            "Vespertina" -> _vespertinaEndLoading
            else -> MutableStateFlow(false) // Estado por defecto si no coincide
        }
    }

    fun startOrEndModality(type: String, modalityType: String) {
        // type is passed as the request mode, and modalityType selects the branch. In each branch,
        // a modality that has started but not ended is ended. In every other case (never started,
        // or already ended) a start request is sent. Location work is stopped before either
        // request.
        when (modalityType) {
            "Matinal" -> {
                // Matinal has no prerequisite. Example: start set and end null leads to an end
                // request, and if that succeeds, endModality starts "En Camino" sending.
                if (_matinalStartTime.value != null && _matinalEndTime.value == null) {
                    stopSendingLocation()
                    endModality(modalityType)
                } else {
                    stopSendingLocation()
                    startModality(type, modalityType)

                }
            }

            "Ejecución de Planificación" -> {
                // The execution is gated on a finished Matinal. If it is blocked, only a toast is
                // set and any running location work keeps going.
                if (canStartExecution()) {
                    if (_executionStartTime.value != null && _executionEndTime.value == null) {
                        stopSendingLocation()
                        endModality(modalityType)
                        Log.d("TrackingViewModel", "Ejecución de Planificación finalizada")

                    } else {
                        stopSendingLocation()
                        startModality(type, modalityType)
                        // Sending starts here before the server has confirmed the start.
                        // startModality calls startSendingLocation again on success, and that
                        // second call cancels and replaces this one; on failure it stops sending.
                        startSendingLocation("Planificación")
                        Log.d("TrackingViewModel", "Ejecución de Planificación iniciada")
                    }
                } else {
                    _toastMessage.value =
                        "Debe finalizar la Matinal antes de iniciar la Ejecución de Planificación."
                }
            }

            "Vespertina" -> {
                // Vespertina is gated on a finished execution. Neither starting nor ending it
                // starts location work, so it runs with sending stopped.
                if (canStartVespertina()) {
                    if (_vespertinaStartTime.value != null && _vespertinaEndTime.value == null) {
                        stopSendingLocation()
                        endModality(modalityType)
                        Log.d("TrackingViewModel", "Vespertina finalizada")

                    } else {
                        stopSendingLocation()
                        startModality(type, modalityType)
                        Log.d("TrackingViewModel", "Vespertina iniciada")
                    }
                } else {
                    _toastMessage.value =
                        "Debe finalizar la Ejecución de Planificación antes de iniciar la Vespertina."
                }
            }
        }
    }

    /**
     * Inicia una modalidad y actualiza el estado.
     */
    private fun startModality(type: String, modalityType: String) {
        // The loading flag is set before launching, so the action is disabled at once. One
        // formatted timestamp is used both in the request and in the local state, so the two
        // always match.
        _actionLoading.value = true
        viewModelScope.launch {
            val (latitude, longitude) = locationHelper.getCurrentLocation()
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            // Falls back to "default_user" when no supervisor is stored, whereas the daily fetches
            // query with an empty code.
            val userCode = supervisor?.codigoSupervisor ?: "default_user"
            val currentTime = dateTimeFormatter.format(Calendar.getInstance().time)

            val request = StartModalityRequest(
                mode = type,
                status = modalityType,
                userCode = userCode,
                startLatitude = latitude,
                startLongitude = longitude,
                startTime = currentTime
            )

            val result = repository.startModality(request)

            if (result.isSuccess) {
                updateModalityState(modalityType, currentTime, null)
                _toastMessage.value = "$modalityType iniciado correctamente."
                Log.d("TrackingViewModel", "Cancelando trabajos previos antes de iniciar $modalityType")
                // Only the execution starts location work here. Matinal and Vespertina starts
                // leave it stopped, as the caller left it.
                if(modalityType == "Ejecución de Planificación"){
                    startSendingLocation("Planificación")
                }

            } else {
                // Failure cancels all tagged work, including the job startOrEndModality started
                // early for the execution. The modality flows stay as they were.
                stopSendingLocation()
                _toastMessage.value = "Error al iniciar $modalityType."
            }
            _actionLoading.value = false
        }
    }


    /**
     * Finaliza una modalidad y actualiza el estado.
     */
    private fun endModality(modalityType: String) {
        // The end flag of this modality is raised synchronously, before the coroutine waits for
        // location and network.
        setEndLoading(modalityType, true)
        viewModelScope.launch {
            val (latitude, longitude) = locationHelper.getCurrentLocation()
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            val userCode = supervisor?.codigoSupervisor ?: "default_user"
            val currentTime = dateTimeFormatter.format(Calendar.getInstance().time)

            // Unlike the start request, coordinates are sent here as strings.
            val request = EndModalityRequest(
                status = modalityType,
                userCode = userCode,
                endLatitude = latitude.toString(),
                endLongitude = longitude.toString(),
                endTime = currentTime
            )

            val result = repository.endModality(request)

            if (result.isSuccess) {
                // On success only the end time changes, in both the flow and SessionManager, while
                // the name and start time stay. Ending Matinal begins "En Camino" sending, which
                // is the state endPause later resumes before the execution starts.
                when (modalityType) {
                    "Matinal" -> {
                        _matinalEndTime.value = currentTime
                        sessionManager.saveModalityEndTime(modalityType, currentTime)
                        startSendingLocation("En Camino")
                    }
                    "Ejecución de Planificación" -> {
                        _executionEndTime.value = currentTime
                        sessionManager.saveModalityEndTime(modalityType, currentTime)
                    }
                    "Vespertina" -> {
                        _vespertinaEndTime.value = currentTime
                        sessionManager.saveModalityEndTime(modalityType, currentTime)

                    }
                }

                _toastMessage.value = "$modalityType finalizado correctamente."
            } else {
                // On failure nothing local changes, and location work stays stopped because
                // startOrEndModality cancelled it before calling.
                _toastMessage.value = "Error al finalizar $modalityType."
            }
            setEndLoading(modalityType, false)
        }
    }



    // Lista de motivos de pausa obtenidos desde el repositorio
    private val _pauseReasons = MutableStateFlow<List<PauseReason>>(emptyList())
    val pauseReasons: StateFlow<List<PauseReason>> = _pauseReasons


    private val _isPauseModalVisible = MutableStateFlow(false)
    /**
     * Controls whether the pause dialog is visible and is changed only by showPauseModal; starting
     * or ending a pause does not close it.
     */
    val isPauseModalVisible: StateFlow<Boolean> = _isPauseModalVisible

    fun showPauseModal(isVisible: Boolean){
        _isPauseModalVisible.value = isVisible
    }

    /**
     * Obtiene los motivos de pausa desde el repositorio.
     */
    fun fetchPauseReasons() {
        // A failed request keeps the previously loaded reasons and only sets a toast. A null
        // success value becomes an empty list.
        viewModelScope.launch {
            val result = repository.getPauseReasons()
            if (result.isSuccess) {
                _pauseReasons.value = result.getOrNull() ?: emptyList()
            } else {
                _toastMessage.value = "Error al obtener los motivos de pausa."
            }
        }
    }

    /**
     * Verifica si hay una pausa activa basándose en los datos de SessionManager.
     */
    fun isPauseActive(): Boolean {
        // Reads SessionManager on every call rather than a flow, so callers must ask again after a
        // pause starts or ends.
        return sessionManager.isPauseActive()
    }

    /**
     * Inicia una pausa.
     */
    fun startPause(reason: String) {

        // The check runs before the coroutine, so the toast appears at once and no location or
        // network call is made.
        if (isPauseActive()) {
            _toastMessage.value = "Ya hay una pausa activa."
            return
        }

        viewModelScope.launch {
            // Here the loading flag is raised inside the coroutine, whereas startModality raises
            // it before launching.
            _actionLoading.value = true
            val (latitude, longitude) = locationHelper.getCurrentLocation()
            val startTime = dateTimeFormatter.format(Calendar.getInstance().time)
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            val userCode = supervisor?.codigoSupervisor ?: "default_user"

            val request = StartPauseRequest(
                pauseReasonId = reason,
                userCode = userCode,
                startLatitude = latitude,
                startLongitude = longitude,
                startTime = startTime
            )

            val result = repository.startPause(request)
            if (result.isSuccess) {
                // The session stores the reason string given by the caller, together with the same
                // timestamp sent to the server. On success, the old location job is replaced by
                // one reporting "En Pausa"; on failure, the current job keeps running.
                sessionManager.saveActivePause(reason, startTime) // Guarda la pausa activa
                _toastMessage.value = "Pausa iniciada correctamente."
                stopSendingLocation()
                startSendingLocation("En Pausa")
            } else {
                _toastMessage.value = "Error al iniciar la pausa."
            }
            _actionLoading.value = false
        }
    }

    /**
     * Finaliza una pausa activa.
     */
    fun endPause() {

        // Checked before launching, so with no stored pause nothing is sent.
        if (!isPauseActive()) {
            _toastMessage.value = "No hay ninguna pausa activa para finalizar."
            return
        }

        viewModelScope.launch {
            // As in startPause: the flip of _actionLoading recomposes the section, which re-reads isPauseActive().
            _actionLoading.value = true
            val (latitude, longitude) = locationHelper.getCurrentLocation()
            val endTime = dateTimeFormatter.format(Calendar.getInstance().time)
            val supervisor = sessionManager.fetchSupervisorData() // Obtén el usuario actual
            val userCode = supervisor?.codigoSupervisor ?: "default_user"

            val request = EndPauseRequest(
                userCode = userCode,
                endLatitude = latitude,
                endLongitude = longitude,
                endTime = endTime
            )

            val result = repository.endPause(request)

            if (result.isSuccess) {
                sessionManager.clearActivePause() // Limpia la pausa activa
                _toastMessage.value = "Pausa finalizada correctamente."
                stopSendingLocation()
                // Resumes the status that was being sent before the pause began: "En Camino"
                // between Matinal and the execution, "Planificación" during the execution.
                when {
                    _executionStartTime.value != null && _executionEndTime.value == null ->
                        startSendingLocation("Planificación")
                    // When neither case holds, for example after the execution has ended or before
                    // Matinal has ended, location work stays stopped after the pause.
                    _matinalEndTime.value != null && _executionStartTime.value == null ->
                        startSendingLocation("En Camino")
                }
            } else {
                _toastMessage.value = "Error al finalizar la pausa."
            }
            _actionLoading.value = false

        }


    }

    /**
     * Envía la ubicación mediante WorkManager.
     */
    fun startSendingLocation(modalityStatus: String) {
        // Cancelling by tag first means a status change drops the old job even though its unique
        // name differs. Example: switching from "En Camino" to "En Pausa" cancels "LocationWork_En
        // Camino" before "LocationWork_En Pausa" is enqueued.
        stopSendingLocation()
        val workManager = WorkManager.getInstance(getApplication<Application>().applicationContext)

        Log.d("TrackingViewModel", "startSendingLocation: $modalityStatus")
        // The status reaches LocationWorker through the input key "modalityStatus".
        val inputData  = Data.Builder()
            .putString("modalityStatus", modalityStatus)
            .build()

        val locationWorkRequest = OneTimeWorkRequest.Builder(LocationWorker::class.java)
            .addTag("LocationWorkTag")
            .setInputData(inputData)
            .build()

        // The unique name includes the status, so REPLACE only swaps a job with the same status.
        // Jobs with other names were already removed by the tag cancel above.
        workManager.enqueueUniqueWork(
            "LocationWork_$modalityStatus", // Nombre único para el trabajo
            ExistingWorkPolicy.REPLACE,
            locationWorkRequest
        )

        Log.d("TrackingViewModel", "startSendingLocation: Trabajo 'LocationWork' iniciado con estado $modalityStatus")
    }

    fun stopSendingLocation() {
        val workManager = WorkManager.getInstance(getApplication<Application>().applicationContext)
        Log.d("TrackingViewModel", "stopSendingLocation: Intentando cancelar todos los trabajos de 'LocationWork'")
        // Cancels every job carrying the tag, whatever status name it was enqueued under.
        workManager.cancelAllWorkByTag("LocationWorkTag")
        Log.d("TrackingViewModel", "stopSendingLocation: Todos los trabajos de 'LocationWork' cancelados")
    }

    /**
     * Limpia el mensaje del Toast tras mostrarlo.
     */
    fun clearToastMessage() {
        // Until this runs, the last message stays in the flow, and a collector that starts later
        // still receives it.
        _toastMessage.value = null
    }
}
