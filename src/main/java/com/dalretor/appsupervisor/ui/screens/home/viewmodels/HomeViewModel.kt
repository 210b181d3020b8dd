/*
 * Holds the state of the supervisor home screen. Each dataset (order and sales statistics, sales
 * detail, sales by supplier, and the period, table and channel filter lists) is exposed as a
 * StateFlow of UiState. Every fetch launches a coroutine in viewModelScope, publishes Loading,
 * calls a repository that returns a Result, and folds that into Success or Error with a fallback
 * message. Sales requests are built from supervisor codes read from the session at construction,
 * or from a selected seller. refreshStatistics joins the order and sales fetches and raises
 * isRefreshing while it waits, and logout clears the session token and restarts MainActivity.
 */
package com.dalretor.appsupervisor.ui.screens.home.viewmodels

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Canal
import com.dalretor.appsupervisor.data.model.supervisor.Mesa
import com.dalretor.appsupervisor.data.model.supervisor.request.EstadisticaVentaRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.DetalleEstadisticaVentaResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.EstadisticaVentaProveedorResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.PedidosEstadisticasResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VentasEstadisticasResponse
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * sessionManager is public, unlike the three repositories. The ViewModel uses it for the
 * supervisor data and for logout.
 */
class HomeViewModel(
    val sessionManager: SessionManager,
    private val orderRepository: OrderRepository,
    private val salesRepository: SaleRepository,
    private val supervisorRepository: SupervisorRepository
) : ViewModel() {
    /**
     * This placeholder stays only when the session has no stored supervisor, because init
     * overwrites it at once.
     */
    private val _supervisorName = MutableStateFlow<String>("USUARIO NO ENCONTRADO")

    val supervisorName: StateFlow<String>
        get() = _supervisorName

    /**
     * Holds the supervisor's login user, or an empty string when none is stored.
     * fetchMesasYCanales and loadAllFilters pass it to the table and channel requests.
     */
    private val _usuarioSupervisor = MutableStateFlow<String>("")
    val usuarioSupervisor: StateFlow<String>
        get() = _usuarioSupervisor

    /**
     * The four statistics flows start in Loading, so the screen shows loading until the first
     * fetch publishes a result.
     */
    private val _orderStats = MutableStateFlow<UiState<PedidosEstadisticasResponse>>(UiState.Loading)
    val orderStats: StateFlow<UiState<PedidosEstadisticasResponse>> = _orderStats

    private val _salesStats = MutableStateFlow<UiState<VentasEstadisticasResponse>>(UiState.Loading)
    val salesStats: StateFlow<UiState<VentasEstadisticasResponse>> = _salesStats

    private val _salesDetailStats = MutableStateFlow<UiState<DetalleEstadisticaVentaResponse>>(UiState.Loading)
    val salesDetailStats: StateFlow<UiState<DetalleEstadisticaVentaResponse>> = _salesDetailStats

    private val _supplierSalesStats = MutableStateFlow<UiState<EstadisticaVentaProveedorResponse>>(UiState.Loading)
    val supplierSalesStats: StateFlow<UiState<EstadisticaVentaProveedorResponse>> = _supplierSalesStats

    /**
     * The filter lists start as an empty Success rather than Loading. They stay empty until
     * loadAllFilters or fetchMesasYCanales runs.
     */
    private val _periodosState = MutableStateFlow<UiState<List<String>>>(UiState.Success(emptyList()))
    val periodosState: StateFlow<UiState<List<String>>> = _periodosState.asStateFlow()

    /**
     * Read once when the ViewModel is built and shared by every sales request below. If it is
     * null, the string fields fall back to "" and the table and channel codes may end up null.
     */
    private val supervisorData = sessionManager.fetchSupervisorData()

    private val _mesasState = MutableStateFlow<UiState<List<Mesa>>>(UiState.Success(emptyList()))
    val mesasState = _mesasState.asStateFlow()

    private val _canalesState = MutableStateFlow<UiState<List<Canal>>>(UiState.Success(emptyList()))
    val canalesState = _canalesState.asStateFlow()

    /**
     * refreshStatistics sets this true for the span of its joined fetches and false afterwards.
     * isRefreshing below is the read-only view.
     */
    val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Calls fetchSupervisorData a second time, separately from supervisorData, to fill the name
     * and user flows before any fetch reads them.
     */
    init {
        val storedSupervisor = sessionManager.fetchSupervisorData()
        _supervisorName.value = storedSupervisor?.nombreUsuario ?: "USUARIO NO ENCONTRADO"
        _usuarioSupervisor.value = storedSupervisor?.usuario ?: ""
    }

    /**
     * Runs its two requests in sequence inside one coroutine, so the channel request starts only
     * after the table result is published. A table failure becomes an Error state rather than an
     * exception, so the channel request still runs.
     */
    fun fetchMesasYCanales() {
        Log.d("HomeViewModel", "fetchMesasYCanales")

        viewModelScope.launch {
            // Captured once at launch, so both requests use the same user even if the flow changes
            // mid-way.
            val usuario = _usuarioSupervisor.value

            _mesasState.value = UiState.Loading
            _mesasState.value = supervisorRepository.fetchTables(usuario).fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { UiState.Error(it.message ?: "Error al cargar mesas") }
            )

            _canalesState.value = UiState.Loading
            _canalesState.value = supervisorRepository.fetchChannels(usuario).fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { UiState.Error(it.message ?: "Error al cargar canales") }
            )
        }
    }

    /**
     * Unlike fetchMesasYCanales, this marks all three lists Loading up front and then runs three
     * child coroutines concurrently. Each list publishes as soon as its own request finishes, in
     * whatever order they complete.
     */
    fun loadAllFilters() {
        Log.d("HomeViewModel", "loadAllFilters")
        viewModelScope.launch {
            val usuario = usuarioSupervisor.value

            _mesasState.value = UiState.Loading
            _canalesState.value = UiState.Loading
            _periodosState.value = UiState.Loading

            launch {
                _mesasState.value = supervisorRepository.fetchTables(usuario).fold(
                    onSuccess = { UiState.Success(it) },
                    onFailure = { UiState.Error(it.message ?: "Error al cargar mesas") }
                )
            }

            launch {
                _canalesState.value = supervisorRepository.fetchChannels(usuario).fold(
                    onSuccess = { UiState.Success(it) },
                    onFailure = { UiState.Error(it.message ?: "Error al cargar canales") }
                )
            }

            launch {
                _periodosState.value = salesRepository.fetchPeriods().fold(
                    onSuccess = { UiState.Success(it) },
                    onFailure = { UiState.Error(it.message ?: "Error al cargar periodos") }
                )
            }
        }
    }

    /**
     * Returns the launched Job so refreshStatistics can join it. The Success branch reads the
     * value with !! behind the isSuccess check. A failure whose exception has no message is shown
     * as "Error desconocido".
     */
    fun fetchOrderStatistics(usuarioSupervisor: String): Job {
        return viewModelScope.launch {
            _orderStats.value = UiState.Loading

            val result = orderRepository.fetchOrderStatistics(usuarioSupervisor)

            Log.d("HomeViewModel", "fetchOrderStatistics: $result")

            _orderStats.value = if (result.isSuccess) {
                UiState.Success(result.getOrNull()!!)
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error desconocido")
            }
        }
    }

    /**
     * The request always uses the supervisor's own codes, with codigoSupervisor sent as
     * codigoVendedor. A null periodo becomes "", so calling with only the user sends periodo = "".
     */
    fun fetchSaleStatistics(usuarioSupervisor: String, periodo: String? = null, codigoProveedor: String? = null): Job {
        return viewModelScope.launch {
            _salesStats.value = UiState.Loading

            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigoSupervisor}")
            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigosEmpresas}")
            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigosSedes}")
            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigosMesas}")
            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigosCanales}")
            Log.d("HomeViewModel", "fetchSaleStatistics: ${supervisorData?.codigosDivisiones}")

            val ventaRequest = EstadisticaVentaRequest(
                codigoVendedor = supervisorData?.codigoSupervisor ?: "",
                codigosEmpresas = supervisorData?.codigosEmpresas ?: "",
                codigosSedes = supervisorData?.codigosSedes ?: "",
                codigosMesas = supervisorData?.codigosMesas ?: "",
                codigosCanales = supervisorData?.codigosCanales ?: "",
                periodo = periodo ?: "",
                codigosDivisiones = supervisorData?.codigosDivisiones ?: ""
            )

            val result = salesRepository.fetchSaleStatistics(ventaRequest)

            Log.d("HomeViewModel", "fetchSaleStatistics: $result")

            _salesStats.value = if (result.isSuccess) {
                UiState.Success(result.getOrNull()!!)
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error desconocido")
            }
        }
    }

    /**
     * With a seller, the company, site and division codes come from the seller's nested objects.
     * An explicit codigoMesa or codigoCanal replaces the seller's own, for example codigoMesa "M1"
     * wins over a seller table "M9". Without a seller, codigoVendedor is null and the supervisor's
     * codes are used. periodo is passed through unchanged, even when null.
     */
    fun fetchSaleStatisticsDetail(selectedSeller: VendedorEstadisticasResponse? = null, periodo: String? = null, codigoMesa: String? = null, codigoCanal: String? = null) {
        viewModelScope.launch {
            _salesDetailStats.value = UiState.Loading

            val ventaDetailRequest = if (selectedSeller != null) {

                EstadisticaVentaRequest(
                    codigoVendedor = selectedSeller.codigoVendedor,
                    codigosEmpresas = selectedSeller.empresa.codigoEmpresa,
                    codigosSedes = selectedSeller.sede.codigoSede,
                    codigosMesas = codigoMesa ?: selectedSeller.mesa.codigoMesa,
                    codigosCanales = codigoCanal ?: selectedSeller.canal.codigoCanal,
                    periodo = periodo,
                    codigosDivisiones = selectedSeller.division.codigoDivision
                )
            } else {

                Log.d("HomeViewModel", "fetchSaleStatisticsDetail: ${supervisorData?.codigoSupervisor}")

                // Empty strings stand in for missing company, site and division codes. Table and
                // channel keep null when neither the argument nor the session supplies them.
                EstadisticaVentaRequest(
                    codigoVendedor = null,
                    codigosEmpresas = supervisorData?.codigosEmpresas ?: "",
                    codigosSedes = supervisorData?.codigosSedes ?: "",
                    codigosMesas = codigoMesa ?: supervisorData?.codigosMesas,
                    codigosCanales = codigoCanal ?: supervisorData?.codigosCanales,
                    periodo = periodo,
                    codigosDivisiones = supervisorData?.codigosDivisiones ?: ""
                )
            }

            val result = salesRepository.fetchSaleStatisticsDetail(ventaDetailRequest)

            Log.d("HomeViewModel", "fetchSaleStatisticsDetail: $result")

            _salesDetailStats.value = if (result.isSuccess) {
                UiState.Success(result.getOrNull()!!)
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error desconocido")
            }
        }
    }

    /**
     * Builds the request exactly as fetchSaleStatisticsDetail does, with the same
     * seller-versus-supervisor choice and overrides. It sends it to the by-supplier endpoint and
     * publishes into supplierSalesStats.
     */
    fun fetchSaleStatisticsBySupplier(selectedSeller: VendedorEstadisticasResponse? = null,  periodo: String? = null, codigoMesa: String? = null, codigoCanal: String? = null) {
        viewModelScope.launch {
            _supplierSalesStats.value = UiState.Loading

            val ventaBySupplierRequest = if (selectedSeller != null) {
                EstadisticaVentaRequest(
                    codigoVendedor = selectedSeller.codigoVendedor,
                    codigosEmpresas = selectedSeller.empresa.codigoEmpresa,
                    codigosSedes = selectedSeller.sede.codigoSede,
                    codigosMesas = codigoMesa ?: selectedSeller.mesa.codigoMesa,
                    codigosCanales = codigoCanal ?: selectedSeller.canal.codigoCanal,
                    periodo = periodo,
                    codigosDivisiones = selectedSeller.division.codigoDivision
                )
            } else {
                EstadisticaVentaRequest(
                    codigoVendedor = null,
                    codigosEmpresas = supervisorData?.codigosEmpresas ?: "",
                    codigosSedes = supervisorData?.codigosSedes ?: "",
                    codigosMesas = codigoMesa ?: supervisorData?.codigosMesas,
                    codigosCanales = codigoCanal ?: supervisorData?.codigosCanales,
                    periodo = periodo,
                    codigosDivisiones = supervisorData?.codigosDivisiones ?: ""
                )
            }

            val result = salesRepository.fetchSaleStatisticsBySupplier(ventaBySupplierRequest)

            Log.d("HomeViewModel", "fetchSaleStatisticsBySupplier: $result")

            _supplierSalesStats.value = if (result.isSuccess) {
                UiState.Success(result.getOrNull()!!)
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error desconocido")
            }
        }
    }

    /**
     * Both fetches run concurrently; this returns, and isRefreshing falls, once both have
     * published their results through orderStats and salesStats.
     */
    suspend fun refreshStatistics(usuarioSupervisor: String) {
        // Raised before the fetches start so the indicator covers the whole wait.
        _isRefreshing.value = true
        try {
            // Both calls launch their coroutines immediately, and joinAll suspends until each has
            // finished. Any Exception thrown during the join is caught and ignored, so execution
            // still reaches the reset below.
            joinAll(fetchOrderStatistics(usuarioSupervisor), fetchSaleStatistics(usuarioSupervisor))
        } catch (e: Exception) {
        }
        _isRefreshing.value = false
    }

    /**
     * clearAuthToken is called on the session before navigation, so MainActivity starts with the
     * token already cleared.
     */
    fun logout(context: android.content.Context) {
        sessionManager.clearAuthToken()
        val intent = android.content.Intent(context, com.dalretor.appsupervisor.ui.activities.MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes the current task's activities and makes
        // MainActivity the root of a fresh task. NEW_TASK also lets this work from a non-Activity
        // context.
        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
        // finish is called only when the context is an Activity, since other contexts have nothing
        // to close.
        if (context is android.app.Activity) {
            context.finish()
        }
    }
}
