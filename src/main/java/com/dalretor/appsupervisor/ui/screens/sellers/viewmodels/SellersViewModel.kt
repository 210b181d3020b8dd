package com.dalretor.appsupervisor.ui.screens.sellers.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaVendedoresRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SellersViewModel(
    private val repository: SellerRepository,
    private val supervisorRepository: SupervisorRepository,
    val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Starts as an empty Success, so the list shows no rows instead of a loader until the first
     * search.
     */
    private val _sellersState = MutableStateFlow<UiState<List<VendedorEstadisticasResponse>>>(UiState.Success(emptyList()))
    val sellersState: StateFlow<UiState<List<VendedorEstadisticasResponse>>> = _sellersState

    private var currentPage = 0 // Control de la página actual
    private var totalElements = 0L // Total de registros obtenidos del backend
    private val recordsPerPage = 10 // Registros por página
    var isLoadingMore = false // Evita múltiples llamadas a la API al mismo tiempo

    private var isBlocked = false // Bandera de control para bloquear llamadas cuando hay error
    // Counts the requests, so that a reply to one that a newer request has replaced is dropped.
    private var sellersFetch = 0
    private val _hasMoreData = MutableStateFlow(false)
    val hasMoreData: StateFlow<Boolean> get() = _hasMoreData

    var currentFilter: String = ""
    var selectedMesaCode: String = "" // Almacenamos la mesa seleccionada

    // Obtener username desde sesión
    private val username = sessionManager.fetchSupervisorData()?.usuario ?: ""


    private val _mesas = MutableStateFlow<List<Mesa>>(emptyList())
    val mesas: StateFlow<List<Mesa>> = _mesas.asStateFlow()
    private val _mesasState = MutableStateFlow<UiState<List<Mesa>>>(UiState.Loading)
    val mesasState: StateFlow<UiState<List<Mesa>>> = _mesasState

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    /** Estado de refresco */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing


    /** Refresca la bandeja de vendedores */
    fun refreshSellers() {
        viewModelScope.launch {
            _isRefreshing.value = true
            searchSellers(selectedMesaCode, currentFilter)?.join()
            _isRefreshing.value = false
        }
    }
    /** Realiza una búsqueda inicial o reinicia la lista al cambiar la mesa o el filtro */
    fun searchSellers(salesTableCode: String, query: String): Job? {
        // While blocked, the mesa and filter keep their previous values.
        if (isBlocked) return null

        selectedMesaCode = salesTableCode
        currentFilter = query
        // Resetting to page 0 makes fetchSellers replace the list instead of appending.
        currentPage = 0
        totalElements = 0
        isLoadingMore = false
        _sellersState.value = UiState.Loading

        val request = BandejaVendedoresRequest(
            usuarioSupervisor = username, // Se envía el usuario autenticado
            codigoMesa = salesTableCode
        )

        return fetchSellers(request, query)
    }

    /** Carga más vendedores al hacer scroll */
    fun fetchMoreSellers(query: String) {
        if (isLoadingMore || isBlocked) return

        // Ceiling division gives the page count, e.g. 25 elements at 10 per page: (25 + 9) / 10 =
        // 3 pages. Before any response, totalElements is 0, so totalPages is 0.
        val totalPages = (totalElements + recordsPerPage - 1) / recordsPerPage

        // currentPage is zero-based, so with 3 pages the last index is 2 and no request follows
        // it. With 0 pages this also stops any request.
        if (currentPage + 1 >= totalPages) { // Si se alcanzó el total de páginas, no hacer más llamadas
            _hasMoreData.value = false
            return
        }

        // Advanced before the request, because fetchSellers reads currentPage to choose the page
        // and the append mode.
        currentPage++
        isLoadingMore = true

        val request = BandejaVendedoresRequest(
            usuarioSupervisor = username, // Se envía el usuario autenticado
            codigoMesa = selectedMesaCode
        )

        fetchSellers(request, query)
    }

    /** Realiza la llamada al backend para obtener la lista de vendedores paginada */
    private fun fetchSellers(
        request: BandejaVendedoresRequest,
        query: String
    ): Job {
        val fetch = ++sellersFetch
        return viewModelScope.launch {
            // Rows are captured before the request. On page 0 they are dropped so the result
            // replaces the list. If the state is not Success, later pages are appended to an empty
            // list.
            val currentData = if (currentPage == 0) emptyList() else (_sellersState.value as? UiState.Success)?.data ?: emptyList()

            repository.sellerTray(request, query, currentPage, recordsPerPage)
                .also { if (fetch != sellersFetch) return@launch }
                .onSuccess { response ->
                    response?.let {
                        // Stored so fetchMoreSellers can compute the page count locally.
                        totalElements = it.totalElements
                        // Uses the backend's page count, zero-based: page 2 of 3 gives 2 < 2, so
                        // no more data.
                        _hasMoreData.value = currentPage < (it.totalPages - 1)

                        _sellersState.value = UiState.Success(
                            if (currentPage == 0) it.content else currentData + it.content
                        )
                    } ?: run {
                        // A null body becomes an error but does not set isBlocked.
                        _sellersState.value = UiState.Error("No se pudieron obtener los datos")
                    }
                }
                .onFailure { e ->
                    isBlocked = true // Activar bloqueo para evitar futuras llamadas a la API
                    _sellersState.value = UiState.Error(e.message ?: "Error en la solicitud.")
                }

            //  Asegurar que `isLoadingMore` siempre se reinicie al final de `fetchSellers()`
            isLoadingMore = false
            //  Desbloquear llamadas después de completar la operación
            isBlocked = false
        }
    }

    fun blockSellerAccess(sellerUsername: String) {
        viewModelScope.launch {
            val result = supervisorRepository.blockSellerAccess(sellerUsername)
            // Se muestra el mensaje devuelto o de error en un toast
            _toastMessage.value = result.exceptionOrNull()?.let { it.message ?: "Error desconocido" } ?: result.getOrNull()

            // Reloads from page 0 with the current mesa and filter.
            if (result.isSuccess) {
                // Recargar la bandeja de vendedores con la mesa y el filtro actuales.
                searchSellers(selectedMesaCode, currentFilter)
            }
        }
    }

    fun clearToastMessage() {
        _toastMessage.value = null
    }
    /** Cargar mesas al inicio */
    fun loadMesas() {
        Log.d("SellersViewModel", "loadMesas");
        viewModelScope.launch {
            _mesasState.value = UiState.Loading // Iniciar carga
            val result = supervisorRepository.fetchTables(username)

            if (result.isSuccess) {
                val mesasList = result.getOrNull()
                // A null or empty list is reported as an error, not an empty Success.
                if (!mesasList.isNullOrEmpty()) {
                    _mesasState.value = UiState.Success(mesasList) // Éxito con datos
                } else {
                    _mesasState.value = UiState.Error("No se encontraron mesas") // Error si está vacío
                }
            } else {
                val errorMsg = result.exceptionOrNull()?.message ?: "Error al obtener mesas"
                Log.e("TrackingViewModel", "Error: $errorMsg")
                _mesasState.value = UiState.Error(errorMsg) // Error con mensaje
            }
        }
    }

}
