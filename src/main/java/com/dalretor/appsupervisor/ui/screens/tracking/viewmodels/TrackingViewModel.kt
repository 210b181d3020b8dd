package com.dalretor.appsupervisor.ui.screens.tracking.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.Ruta
import com.dalretor.appsupervisor.data.model.supervisor.Supervisor
import com.dalretor.appsupervisor.data.model.supervisor.Vendedor
import com.dalretor.appsupervisor.data.model.supervisor.request.TrackingRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteRutaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingNoPedidoResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.TrackingPedidoResponse
import com.dalretor.appsupervisor.data.model.tracking.response.GroupedLocationResponse
import com.dalretor.appsupervisor.data.model.tracking.response.LocationResponse
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.data.repository.TrackingMapaRepository
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TrackingViewModel(
    val sessionManager: SessionManager,
    private val trackingRepository: TrackingRepository,
    private val sellerRepository: SellerRepository,
    private val supervisorRepository: SupervisorRepository,
    private val trackingMapaRepository: TrackingMapaRepository
) : ViewModel() {
    /**
     * The supervisor is read once, when the ViewModel is created. A later change to the session
     * does not update username.
     */
    val supervisor: Supervisor? = sessionManager.fetchSupervisorData()
    /**
     * If the session holds no supervisor, username is empty and is still passed to the vendedores
     * and mesas lookups.
     */
    val username = supervisor?.usuario ?: ""

    private val _vendedoresState = MutableStateFlow<UiState<List<Vendedor>>>(UiState.Success(emptyList()))
    val vendedoresState: StateFlow<UiState<List<Vendedor>>> = _vendedoresState

    private val _locations = MutableStateFlow<List<LocationResponse>>(emptyList())
    val locations: StateFlow<List<LocationResponse>> = _locations

    private val _groupedLocations = MutableStateFlow<List<GroupedLocationResponse>>(emptyList())
    val groupedLocations: StateFlow<List<GroupedLocationResponse>> = _groupedLocations

    private val _rutas = MutableStateFlow<List<Ruta>>(emptyList())
    val rutas: StateFlow<List<Ruta>> = _rutas

    private val _customers = MutableStateFlow<List<ClienteRutaResponse>>(emptyList())
    val customers: StateFlow<List<ClienteRutaResponse>> = _customers

    private val _orders = MutableStateFlow<List<TrackingPedidoResponse>>(emptyList())
    val orders: StateFlow<List<TrackingPedidoResponse>> = _orders

    private val _noOrders = MutableStateFlow<List<TrackingNoPedidoResponse>>(emptyList())
    val noOrders: StateFlow<List<TrackingNoPedidoResponse>> = _noOrders

    private val _isLoadingCustomers = MutableStateFlow(false)
    val isLoadingCustomers: StateFlow<Boolean> = _isLoadingCustomers

    /**
     * Mesas start in Loading, while vendedores start as Success with an empty list, so the screen
     * shows no vendedores until a mesa is chosen.
     */
    private val _mesasState = MutableStateFlow<UiState<List<Mesa>>>(UiState.Loading)
    val mesasState: StateFlow<UiState<List<Mesa>>> = _mesasState

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isLoadingTracking = MutableStateFlow(false)
    val isLoadingTracking: StateFlow<Boolean> = _isLoadingTracking

    // Counts the vendedores requests, so that a reply for a mesa that a newer request has replaced
    // is dropped; the tracking fetch in flight is cancelled when another seller's starts.
    private var vendedoresFetch = 0
    private var trackingJob: Job? = null

    /**
     * Only the map layers are cleared here: ubicaciones, grouped ubicaciones and rutas.
     */
    fun clearData() {
        _locations.value = emptyList()
        _groupedLocations.value = emptyList()
        _rutas.value = emptyList()
    }

    /** Pone el estado de vendedores en vacío (éxito con lista vacía). */
    fun clearVendedores() {
        // An empty success, not Loading or Error, so the UI shows an empty list rather than a
        // spinner or a message.
        _vendedoresState.value = UiState.Success(emptyList())
    }


    /**
     * Obtiene los vendedores asociados a un usuario para una determinada mesa
     * @param codigoMesa Código de la mesa para la cual se buscan los vendedores
     */
    fun fetchVendedoresPorSupervisor(codigoMesa: String) {
        val fetch = ++vendedoresFetch
        viewModelScope.launch {
            _vendedoresState.value = UiState.Loading  // Emitimos el estado de carga
            val result = sellerRepository.getVendedoresPorSupervisor(username, codigoMesa)
            if (fetch != vendedoresFetch) return@launch

            _vendedoresState.value = if (result.isSuccess) {
                val vendedores = result.getOrNull()
                // A null list becomes an error, but an empty list is a success with no vendedores.
                // loadMesas treats an empty list as an error instead.
                if (vendedores != null) {
                    UiState.Success(vendedores) // Emitimos los vendedores obtenidos
                } else {
                    UiState.Error("No se encontraron vendedores") // En caso de lista nula
                }
            } else {
                val errorMessage = result.exceptionOrNull()?.message ?: "Error al obtener vendedores"
                Log.e("TrackingViewModel", "Error: $errorMessage")
                UiState.Error(errorMessage) // Emitimos el error
            }
        }
    }

    /**
     * Obtiene los datos de tracking de un vendedor para una fecha
     * @param seller Vendedor seleccionado
     * @param date Fecha de consulta
     */
    fun fetchTrackingData(seller: Vendedor, date: String) {
        Log.d("TrackingViewModel", "fetchTrackingData")
        Log.d("TrackingViewModel", "seller: $seller")
        // Loading is raised inside the coroutine, and the finally block always clears it, even
        // when the block throws or the scope is cancelled. The previous seller's fetch is
        // cancelled and finished first, so its late replies and its finally block come before
        // this one.
        val previousJob = trackingJob
        trackingJob = viewModelScope.launch {
            previousJob?.cancelAndJoin()
            try {
                _isLoadingTracking.value = true
                
                // Llamadas paralelas a todas las APIs
                val locationsDeferred = async { 
                    trackingRepository.findLocationsByUserCodeAndDate(seller.codigoVendedor, date) 
                }
                val groupedLocationsDeferred = async { 
                    trackingRepository.findGroupedLocationsByProximity(seller.codigoVendedor, date) 
                }
                val perimetersDeferred = async { fetchPerimeters(seller) }
                val customersDeferred = async { fetchCustomers(seller) }
                val ordersDeferred = async { fetchOrders(seller) }
                val noOrdersDeferred = async { fetchNoOrders(seller) }
                
                // Esperar resultados y actualizar estados
                val locationsResult = locationsDeferred.await()
                // A failed request empties the ubicaciones list, so the map never shows an earlier
                // seller's points next to new data.
                if (locationsResult.isSuccess) {
                    _locations.value = locationsResult.getOrNull() ?: emptyList()
                } else {
                    Log.e("TrackingViewModel", "Error al obtener ubicaciones: ${locationsResult.exceptionOrNull()?.message}")
                    _locations.value = emptyList()
                }

                val groupedLocationsResult = groupedLocationsDeferred.await()
                if (groupedLocationsResult.isSuccess) {
                    _groupedLocations.value = groupedLocationsResult.getOrNull() ?: emptyList()
                } else {
                    Log.e("TrackingViewModel", "Error al obtener ubicaciones agrupadas: ${groupedLocationsResult.exceptionOrNull()?.message}")
                    _groupedLocations.value = emptyList()
                }
                
                // Esperar las demás llamadas
                perimetersDeferred.await()
                customersDeferred.await()
                ordersDeferred.await()
                noOrdersDeferred.await()
                
            } catch (e: Exception) {
                Log.e("TrackingViewModel", "Error al obtener datos de tracking: ${e.message}")
                clearAllData()
            } finally {
                _isLoadingTracking.value = false
            }
        }
    }

    /**
     * clearData does not reset clientes, pedidos or no pedidos. Each clear function empties only
     * its own set of lists.
     */
    private fun clearAllData() {
        _rutas.value = emptyList()
        _locations.value = emptyList()
        _groupedLocations.value = emptyList()
        _customers.value = emptyList()
        _orders.value = emptyList()
        _noOrders.value = emptyList()
    }


    //obtiene los perimetros de las rutas del vendedor
    private suspend fun fetchPerimeters(seller: Vendedor) {
        val codigoEmpresa = seller.empresa.codigoEmpresa
        val codigoSede = seller.sede.codigoSede
        val codigoMesa = seller.mesa.codigoMesa
        val codigoCanal = seller.canal.codigoCanal
        val codigoVendedor = seller.codigoVendedor
        val codigoDivision = seller.division.codigoDivision
        val codigosRuta = seller.codigosRuta

        val request = TrackingRequest(
            codigoVendedor = codigoVendedor,
            codigoEmpresa = codigoEmpresa,
            codigoSede = codigoSede,
            codigoCanal = codigoCanal,
            codigoMesa = codigoMesa,
            codigoDivision = codigoDivision,
            codigosRuta = codigosRuta
        )

        val result = trackingMapaRepository.getTrackingPerimeters(request)

        Log.d("TrackingViewModel", "fetchPerimeters: $result")
        // On failure the rutas are emptied, like ubicaciones, so no earlier seller's rutas stay.
        // The same applies to clientes, pedidos and no pedidos below.
        _rutas.value = result.getOrNull() ?: emptyList()
    }


    //obtiene los clientes de los vendedores
    private suspend fun fetchCustomers(seller: Vendedor) {
        val codigoEmpresa = seller.empresa.codigoEmpresa
        val codigoSede = seller.sede.codigoSede
        val codigoMesa = seller.mesa.codigoMesa
        val codigoCanal = seller.canal.codigoCanal
        val codigoVendedor = seller.codigoVendedor
        val codigoDivision = seller.division.codigoDivision
        val codigosRuta = seller.codigosRuta

        val request = TrackingRequest(
            codigoVendedor = codigoVendedor,
            codigoEmpresa = codigoEmpresa,
            codigoSede = codigoSede,
            codigoCanal = codigoCanal,
            codigoMesa = codigoMesa,
            codigoDivision = codigoDivision,
            codigosRuta = codigosRuta
        )

        val result = trackingMapaRepository.getTrackingCustomers(request)

        Log.d("TrackingViewModel", "fetchCustomers: $result")
        _customers.value = result.getOrNull() ?: emptyList()
    }

    //obtiene los pedidos de los vendedores
    private suspend fun fetchOrders(seller: Vendedor) {
        val codigoEmpresa = seller.empresa.codigoEmpresa
        val codigoSede = seller.sede.codigoSede
        val codigoMesa = seller.mesa.codigoMesa
        val codigoCanal = seller.canal.codigoCanal
        val codigoVendedor = seller.codigoVendedor
        val codigoDivision = seller.division.codigoDivision
        val codigosRuta = seller.codigosRuta

        val request = TrackingRequest(
            codigoVendedor = codigoVendedor,
            codigoEmpresa = codigoEmpresa,
            codigoSede = codigoSede,
            codigoCanal = codigoCanal,
            codigoMesa = codigoMesa,
            codigoDivision = codigoDivision,
            codigosRuta = codigosRuta
        )

        val result = trackingMapaRepository.getTrackingOrders(request)

        Log.d("TrackingViewModel", "fetchOrders: $result")
        _orders.value = result.getOrNull() ?: emptyList()
    }

    //obtiene los no pedidos de los vendedores
    private suspend fun fetchNoOrders(seller: Vendedor) {
        val codigoEmpresa = seller.empresa.codigoEmpresa
        val codigoSede = seller.sede.codigoSede
        val codigoMesa = seller.mesa.codigoMesa
        val codigoCanal = seller.canal.codigoCanal
        val codigoVendedor = seller.codigoVendedor
        val codigoDivision = seller.division.codigoDivision
        val codigosRuta = seller.codigosRuta

        val request = TrackingRequest(
            codigoVendedor = codigoVendedor,
            codigoEmpresa = codigoEmpresa,
            codigoSede = codigoSede,
            codigoCanal = codigoCanal,
            codigoMesa = codigoMesa,
            codigoDivision = codigoDivision,
            codigosRuta = codigosRuta
        )

        val result = trackingMapaRepository.getTrackingNoOrders(request)

        Log.d("TrackingViewModel", "fetchNoOrders: $result")
        _noOrders.value = result.getOrNull() ?: emptyList()
    }


    /**
     * Carga las mesas disponibles para el supervisor.
     */
    fun loadMesas() {
        Log.d("TrackingViewModel", "loadMesas")
        viewModelScope.launch {
            _mesasState.value = UiState.Loading  // Emitimos el estado de carga
            val result = supervisorRepository.fetchTables(username)

            _mesasState.value = if (result.isSuccess) {
                val mesas = result.getOrNull()
                // Both a null list and an empty list produce an error here, so Success always
                // carries at least one mesa.
                if (!mesas.isNullOrEmpty()) {
                    UiState.Success(mesas) // Emitimos la lista de mesas
                } else {
                    UiState.Error("No se encontraron mesas") // En caso de lista vacía
                }
            } else {
                val errorMessage = result.exceptionOrNull()?.message ?: "Error al obtener mesas"
                Log.e("TrackingViewModel", "Error: $errorMessage")
                UiState.Error(errorMessage) // Emitimos el error
            }
        }
    }
}
