/*
 * Holds the order tray screen's state: a paged list of orders, detail loads for each order, and
 * order cancellation with toast feedback. searchOrders resets paging and loads page 0, while
 * fetchMoreOrders asks for the next page. Both go through fetchOrders, which calls the repository
 * in viewModelScope and writes the outcome to ordersState. The last search criteria are stored so
 * that cancelOrder can rerun the search through refreshOrders.
 */
package com.dalretor.appsupervisor.ui.screens.orders.viewmodels

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.DetallePedido
import com.dalretor.appsupervisor.data.model.supervisor.Pedido
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaPedidosRequest
import com.dalretor.appsupervisor.session.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val repository: OrderRepository,
    val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Starts as an empty success rather than Loading, so the screen shows an empty list until the
     * first search sets Loading.
     */
    private val _ordersState = MutableStateFlow<UiState<List<Pedido>>>(UiState.Success(emptyList()))
    val ordersState: StateFlow<UiState<List<Pedido>>> = _ordersState

    /**
     * Keyed by order number; it is a Compose state map, so composables reading an entry see each
     * write to it.
     */
    private val _orderDetailsState =
        mutableStateMapOf<String, UiState<List<DetallePedido>>>()

    val orderDetailsState: Map<String, UiState<List<DetallePedido>>>
        get() = _orderDetailsState

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /**
     * Zero-based page index sent to the repository; a search sets it to 0 and each accepted
     * fetchMoreOrders call adds one.
     */
    private var currentPage = 0
    /**
     * Taken from the last applied reply; fetchMoreOrders derives the page count from it, so it
     * stays 0 until page 0 arrives.
     */
    private var totalElements: Long = 0
    private val recordsPerPage = 10
    var isLoadingMore = false

    // Set after a failed request; stops paging until the next search.
    private var isBlocked: Boolean = false

    // Counts the requests, so that a reply to one that a newer request has replaced is dropped.
    private var ordersFetch = 0

    private val _hasMoreData = MutableStateFlow(false)
    val hasMoreData: StateFlow<Boolean> get() = _hasMoreData

    private var currentFilter = ""
    /**
     * Read once at construction; it is an empty string when the session holds no supervisor data.
     */
    private val username: String =
        sessionManager.fetchSupervisorData()?.usuario ?: ""
    private var selectedDate: String = ""
    private var selectedEstado: String = ""
    private var selectedSearchOption: String = ""

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    fun refreshOrders(
        date: String,
        queryType: String,
        query: String,
        statusCode: String
    ) {
        // join suspends this coroutine until the job returned by searchOrders finishes, so
        // isRefreshing stays true for the whole request.
        viewModelScope.launch {
            _isRefreshing.value = true
            searchOrders(
                date = date,
                statusCode = statusCode,
                queryType = queryType,
                query = query
            ).join()
            _isRefreshing.value = false
        }
    }

    fun searchOrders(date: String, statusCode: String, queryType: String, query: String): Job {
        // Clears the failure block and all paging state so the new criteria start from page 0.
        isBlocked = false
        selectedDate = date
        selectedEstado = statusCode
        selectedSearchOption = queryType
        currentFilter = query
        currentPage = 0
        totalElements = 0
        isLoadingMore = false
        _ordersState.value = UiState.Loading

        val request = BandejaPedidosRequest(
            usuarioSupervisor = username,
            fecha = date,
            codigoEstado = statusCode
        )
        return fetchOrders(request, queryType, query)
    }

    fun fetchMoreOrders(date: String, statusCode: String, queryType: String, query: String) {
        if (isLoadingMore || isBlocked) return
        // Ceiling division: with 25 elements and 10 per page, (25 + 9) / 10 = 3 pages, indices 0
        // to 2.
        val totalPages = (totalElements + recordsPerPage - 1) / recordsPerPage
        // On page 2 of those 3 pages, 2 + 1 >= 3, so no request is sent and hasMoreData turns
        // false.
        if (currentPage + 1 >= totalPages) {
            _hasMoreData.value = false
            return
        }

        // The page advances before the request, so fetchOrders uses the new index both for the
        // request and to decide whether to append.
        currentPage++
        isLoadingMore = true

        val request = BandejaPedidosRequest(
            usuarioSupervisor = username,
            fecha = date,
            codigoEstado = statusCode
        )
        fetchOrders(request, queryType, query)
    }

    private fun fetchOrders(
        request: BandejaPedidosRequest,
        queryType: String,
        query: String
    ): Job {
        // Each call takes a new number, and only the reply whose number still equals ordersFetch
        // is applied.
        val fetch = ++ordersFetch
        return viewModelScope.launch {
            // Captured before the request suspends, so an appended page builds on the list as it
            // was when this fetch started.
            val currentList = if (currentPage == 0)
                emptyList()
            else
                (_ordersState.value as? UiState.Success)?.data ?: emptyList()

            val result = repository.orderTray(
                request, queryType, query, currentPage, recordsPerPage
            )
            if (fetch != ordersFetch) return@launch

            _ordersState.value = if (result.isSuccess) {
                val response = result.getOrNull()
                if (response != null) {
                    totalElements = response.totalElements
                    // Uses the server's page count: with 3 pages, page 1 gives 1 < 2 and keeps
                    // paging on, while page 2 turns it off.
                    _hasMoreData.value = currentPage    <   response.totalPages - 1
                    val newList =
                        if (currentPage == 0) response.content else currentList + response.content
                    UiState.Success(newList)
                } else {
                    // A successful result holding null becomes an error but does not set
                    // isBlocked.
                    UiState.Error("No se pudieron obtener los datos")
                }
            } else {
                // Any failed request sets this flag. From then on, fetchMoreOrders returns at
                // once until searchOrders clears it.
                isBlocked = true
                UiState.Error(result.exceptionOrNull()?.message ?: "Error en la solicitud.")
            }
            // Cleared on success and failure alike, so the next fetchMoreOrders call is not held
            // back.
            isLoadingMore = false
        }
    }

    fun fetchOrderDetails(orderNumber: String) {
        // Skips a second request while this order's details are loading; a loaded or failed entry
        // is fetched again.
        if (_orderDetailsState[orderNumber] is UiState.Loading) return
        viewModelScope.launch {
            _orderDetailsState[orderNumber] = UiState.Loading
            val result = repository.getOrderDetail(orderNumber)
            _orderDetailsState[orderNumber] = if (result.isSuccess) {
                val details = result.getOrNull()
                if (details != null) UiState.Success(details)
                else UiState.Error("No se encontraron detalles")
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error al obtener detalles")
            }
        }
    }

    fun cancelOrder(numeroPedido: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            val result = repository.cancelOrder(numeroPedido, username)
            if (result.isSuccess) {
                // The repository's success value becomes the toast text.
                _toastMessage.value = result.getOrNull()
                // Reruns the last search with the stored criteria. refreshOrders launches its own
                // coroutine, so this call does not wait for the list to reload.
                refreshOrders(
                    date = selectedDate,
                    statusCode = selectedEstado,
                    queryType = selectedSearchOption,
                    query = currentFilter
                )
            } else {
                _toastMessage.value = result.exceptionOrNull()?.message ?: "Error desconocido"
            }
            _isLoading.value = false
            // Runs after both success and failure, possibly before the refreshed list arrives.
            onComplete()
        }
    }

    /**
     * Setting null lets a later identical message be emitted again, because a StateFlow does not
     * emit a value equal to its current one.
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }
}
