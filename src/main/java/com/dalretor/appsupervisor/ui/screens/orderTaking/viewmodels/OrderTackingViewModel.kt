package com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels

import android.content.Context
import android.os.BatteryManager
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.TomaPedido
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITO
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITODETAILVENDEDOR
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaClientesRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoClienteRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoProductoRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.ClienteCaracteristicasResponse
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.data.repository.OrderTackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.utils.LocationHelper

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OrderTackingViewModel(
    private val repository: OrderTackingRepository,
    val sessionManager: SessionManager
) : ViewModel() {
    // Variable para rastrear el vendedor seleccionado
    var selectedSeller: VendedorEstadisticasResponse? = null
        /**
         * Set only through updateSelectedSeller, which also restarts the customer search.
         */
        private set

    // StateFlow para manejar el estado de la búsqueda de clientes
    private val _clienteState = MutableStateFlow<UiState<Cliente?>>(UiState.Success(null))
    /**
     * Success(null) means no customer has been looked up yet, which keeps it distinct from Loading
     * and Error.
     */
    val clienteState: StateFlow<UiState<Cliente?>> get() = _clienteState

    // StateFlow para manejar el estado de la búsqueda de clientes
    private val _customersState =
        MutableStateFlow<UiState<List<ClienteCaracteristicasResponse>>>(
            UiState.Success(
                emptyList()
            )
        )
    val customersState: StateFlow<UiState<List<ClienteCaracteristicasResponse>>> get() = _customersState

    // StateFlow para manejar el estado de la búsqueda de productos
    private val _productsState =
        MutableStateFlow<UiState<List<Producto>>>(UiState.Success(emptyList()))
    val productsState: StateFlow<UiState<List<Producto>>> get() = _productsState

    // Estado para productos sugeridos
    private val _suggestedProductsState = MutableStateFlow<UiState<List<Producto>>>(UiState.Success(emptyList()))
    val suggestedProductsState: StateFlow<UiState<List<Producto>>> get() = _suggestedProductsState

    // Variables para paginación
    private var currentPage = 0
    private val recordsPerPage = 10 // Número de registros por página
    private var totalElements = 0L
    var isLoadingMore = false
    private var isBlocked = false // Estado booleano para bloquear el flujo
    // Count the product and customer requests, so that a reply to one that a newer request of its
    // kind has replaced is dropped.
    private var productsFetch = 0
    private var customersFetch = 0
    private val _hasMoreData = MutableStateFlow(false)
    val hasMoreData: StateFlow<Boolean> get() = _hasMoreData
    var currentFilter: String = "" // Variable para almacenar el filtro
    private var previousCodLocal: String? = null // Para rastrear el codLocal anterior
    private var previousCodCondicion: String? = null // Para rastrear el codCondicion anterior

    // StateFlow para el nombre del supervisor
    private val _supervisorName =
        MutableStateFlow(sessionManager.fetchSupervisorData()?.usuario ?: "")
    val supervisorName: StateFlow<String> = _supervisorName.asStateFlow()

    // MutableState para el cliente
    private val _cliente: MutableState<Cliente?> = mutableStateOf(null)
    val cliente: State<Cliente?> = _cliente

    // MutableState para la lista de productos
    private val _allProducts: MutableState<List<Producto>> = mutableStateOf(emptyList())
    private val _addedProducts: MutableState<List<Producto>> = mutableStateOf(emptyList())
    val allProducts: State<List<Producto>> = _allProducts
    val addedProducts: State<List<Producto>> = _addedProducts

    // Estado para cantidades de productos
    private val _productQuantities = mutableStateMapOf<String, Int>() // Map de codigoProducto a cantidad
    /**
     * Read-only view of the snapshot map, keyed by codigoProducto. Entries exist only for
     * quantities above zero.
     */
    val productQuantities: Map<String, Int> = _productQuantities

    // MutableLiveData para el estado del pedido
    private val _pedido = MutableLiveData<TomaPedido>()
    val pedido: LiveData<TomaPedido> get() = _pedido

    // MutableState para el estado de carga
    private val _isLoading: MutableState<Boolean> = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading

    // MutableState para errores
    // MutableState para el estado de error
    private val _errorMessage: MutableState<String?> = mutableStateOf(null)
    val errorMessage: State<String?> = _errorMessage

    private val persistedProductsWithQuantities = mutableListOf<Producto>()



    // Función para obtener datos de un cliente
    fun fetchCustomerBySeller(
        selectedSeller: VendedorEstadisticasResponse, customerCode: String
    ) {
        viewModelScope.launch {
            _clienteState.value = UiState.Loading
            // Construir el request directamente en la función
            val request = TomaPedidoClienteRequest(
                codigoCliente = customerCode,
                codigoEmpresa = selectedSeller.empresa.codigoEmpresa,
                codigoSede = selectedSeller.sede.codigoSede,
                codigoDivision = selectedSeller.division.codigoDivision
            )

            val result = repository.fetchCustomerBySeller(request)
            Log.d("OrderTackingViewModel", "fetchCustomerBySeller result: $result")
            _clienteState.value = if (result.isSuccess) {
                // A successful result that carries no customer is shown as an error, not as an
                // empty success.
                result.getOrNull()?.let { UiState.Success(it) }
                    ?: UiState.Error("No se encontró el cliente")
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error al obtener cliente")
            }
        }
    }

    // Función para limpiar datos específicos de productos seleccionados
    fun clearSelectedProducts() {
        // Resets the product lists, the quantities and paging, but keeps the codLocal and
        // codCondicion last seen by checkAndClearIfNeeded.
        _suggestedProductsState.value = UiState.Success(emptyList())
        _productsState.value = UiState.Success(emptyList())
        _allProducts.value = emptyList()
        _productQuantities.clear()
        _addedProducts.value = emptyList()
        persistedProductsWithQuantities.clear()
        currentPage = 0
        totalElements = 0L
        isLoadingMore = false
        _hasMoreData.value = false
        currentFilter = ""
    }

    // Función para limpiar datos agregados
    fun clearAddedProducts() {
        // allProducts is kept, so the list on screen still shows the products, now without
        // quantities.
        _addedProducts.value = emptyList()
        _productQuantities.clear()
    }

    // Función para limpiar datos de cliente
    fun clearCustomerData() {
        _clienteState.value = UiState.Success(null)
        _errorMessage.value = null
    }

    // Función para verificar y limpiar si los parámetros de condición cambiaron
    fun checkAndClearIfNeeded(newCodLocal: String?, newCodCondicion: String?) {
        // Null counts as a value here. The first call with both codes null clears nothing, because
        // the previous values start as null.
        if (newCodLocal != previousCodLocal || newCodCondicion != previousCodCondicion) {
            clearSelectedProducts()
            previousCodLocal = newCodLocal
            previousCodCondicion = newCodCondicion
        }
    }
    // Función para limpiar TODO cuando se cambie el cliente
    fun clearAllProductData() {
        // Unlike clearSelectedProducts, this leaves the paging counters and currentFilter
        // untouched. It also resets the condition codes.
        _clienteState.value = UiState.Success(null)
        _suggestedProductsState.value = UiState.Success(emptyList())
        _productsState.value = UiState.Success(emptyList())
        _allProducts.value = emptyList()
        _productQuantities.clear()
        _addedProducts.value = emptyList()
        persistedProductsWithQuantities.clear()
        previousCodLocal = null
        previousCodCondicion = null
    }
    // Función para obtener productos sugeridos
    fun fetchSuggestedProducts(request: TomaPedidoProductoRequest) {
        viewModelScope.launch {
            _suggestedProductsState.value = UiState.Loading
            val result = repository.fetchSuggestedProducts(request)
            _suggestedProductsState.value = if (result.isSuccess) {
                result.getOrNull()?.let { UiState.Success(it) }
                    ?: UiState.Error("No se encontraron productos sugeridos")
            } else {
                UiState.Error(result.exceptionOrNull()?.message ?: "Error al cargar productos sugeridos")
            }
        }
    }
    // Función para buscar productos (inicia la paginación)
    fun searchProducts(request: TomaPedidoProductoRequest, search: String? = null) {
        isBlocked = false // Una nueva búsqueda desbloquea el flujo
        // A null search is stored as "". An empty filter is sent to the repository as null.
        currentFilter =
            search ?: "" // Guardar el filtro actual (se envía al backend si no es nulo o vacío)
        currentPage = 0
        totalElements = 0
        isLoadingMore = false
        _productsState.value = UiState.Loading
        fetchProducts(request)
    }

    // Función para cargar más productos (scroll infinito)
    fun fetchMoreProducts(request: TomaPedidoProductoRequest) {
        if (isLoadingMore || isBlocked) {
            // No hace nada si está bloqueado
            return
        }
        // Ceiling division into pages. For example, 25 elements at 10 per page gives (25 + 9) / 10
        // = 3 pages, indexed 0 to 2. On page 2, 2 + 1 >= 3, so no further request is made.
        val totalPages = (totalElements + recordsPerPage - 1) / recordsPerPage
        if (currentPage + 1 >= totalPages) {
            _hasMoreData.value = false
            return
        }
        currentPage += 1
        isLoadingMore = true
        fetchProducts(request)
    }

    // Función privada para obtener productos con el filtro actual
    private fun fetchProducts(request: TomaPedidoProductoRequest) {
        val fetch = ++productsFetch
        viewModelScope.launch {
            // Captured when the coroutine starts. For pages after 0, the new page is appended to
            // the list as it stood at that moment.
            val currentProducts = if (currentPage == 0) emptyList() else
                (_productsState.value as? UiState.Success<List<Producto>>)?.data ?: emptyList()

            _isLoading.value = true
            val result = repository.fetchProducts(
                request, if (currentFilter.isNotEmpty()) currentFilter else null,
                currentPage, recordsPerPage
            )
            if (fetch != productsFetch) return@launch
            _isLoading.value = false


            _productsState.value = if (result.isSuccess) {
                val data = result.getOrNull()
                if (data != null) {
                    // Update pagination-related variables
                    totalElements = data.totalElements
                    val totalPages = data.totalPages
                    // True while the current page is below the last index. With 3 pages, page 1
                    // gives true and page 2 gives false. With 0 pages, 0 < -1 is false.
                    _hasMoreData.value = currentPage < totalPages - 1

                    // Combine products for infinite scroll
                    val updatedProducts = if (currentPage == 0) {
                        data.content
                    } else {
                        currentProducts + data.content
                    }

                    // Update allProducts to include both suggested and regular products
                    val currentSuggestedProducts = (_suggestedProductsState.value as? UiState.Success<List<Producto>>)?.data ?: emptyList()
                    // Suggested products come first, then the search results. createCarritoDetalle
                    // looks up product codes only in this list.
                    _allProducts.value = currentSuggestedProducts + updatedProducts

                    UiState.Success(updatedProducts)
                } else {
                    UiState.Error("No se pudieron obtener los datos")
                }
            } else {
                // While this flag is set, fetchMoreProducts and fetchMoreCustomers return early.
                // A new search or the end of fetchCustomers clears it.
                isBlocked = true
                val error = result.exceptionOrNull()?.message ?: "Error en la solicitud"
                _errorMessage.value = error
                UiState.Error(error)
            }

            isLoadingMore = false
        }
    }

    fun updateProductWithQuantity(product: Producto, quantity: Int) {
        if (quantity > 0) {
            // Agregar o actualizar cantidad
            _productQuantities[product.codigoProducto] = quantity
            // contains relies on Producto equality, while removal below matches on codigoProducto
            // alone.
            if (!_addedProducts.value.contains(product)) {
                _addedProducts.value += product
            }
        } else {
            // Remover producto si cantidad es 0
            _productQuantities.remove(product.codigoProducto)
            _addedProducts.value = _addedProducts.value.filterNot { it.codigoProducto == product.codigoProducto }
        }

    }
    fun showAddedProducts() {
        Log.d("OrderTackingViewModel", "showAddedProducts")
            // After this call, allProducts holds only the added products. A later
            // createCarritoDetalle can then resolve only those codes.
            _allProducts.value = _addedProducts.value
        Log.d("OrderTackingViewModel","showAddedProducts allProducts: ${_allProducts.value}")
    }


    // Función para crear CarritoDetalle a partir de _allProducts y _productQuantities
    fun createCarritoDetalle(): List<CARRITODETAILVENDEDOR> {
        // Builds one detail line per product code that has a quantity. A code not found in
        // allProducts maps to null and is dropped by filterNotNull. Perception, IVAP and ISC are
        // sent as zero.
        return _productQuantities.map { (productoCodigo, cantidad) ->
            // Buscar el producto correspondiente en _allProducts
            val producto = _allProducts.value.find { it.codigoProducto == productoCodigo }
            producto?.let {
                CARRITODETAILVENDEDOR(
                    codItem = it.codigoProducto,
                    unidadMedida = it.unidadMedidaProducto,
                    cantidad = cantidad,
                    precioBase = it.precioBase,
                    precioSugerido = it.precioSugerido,
                    percepcion = BigDecimal.ZERO,
                    ivap = BigDecimal.ZERO,
                    isc = BigDecimal.ZERO,
                    isBonif = it.esBonificacion
                )
            }
        }.filterNotNull() // Filtrar valores nulos
    }

    // Función para gestionar la acción posterior al envío del CARRITO
    fun sendCarritoToBackend(carrito: CARRITO, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Set before launching, so loading is already true when this function returns.
        _isLoading.value = true
        viewModelScope.launch {
            val result = repository.fetchCart(carrito)
            _isLoading.value = false
            result
                .onSuccess { pedido ->
                    _pedido.value = pedido
                    onSuccess()
                }
                .onFailure { error ->
                    val errorMessage = error.message ?: "Error desconocido"
                    Log.e("OrderTackingViewModel", "sendCarritoToBackend error: $errorMessage")
                    onFailure(errorMessage)
                }
        }
    }

    // Extraer porcentaje de batería
    private fun getBatteryLevel(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Remaining battery capacity as an integer percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    // Guardar el pedido en la base datos
    fun saveOrder(
        request: TomaPedido,
        context: Context,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        // Any exception from the location, battery or repository calls ends in the catch below,
        // which reports it through onFailure.
        viewModelScope.launch {
            Log.d("OrderTackingViewModel", "saveOrder request: $request")
            _isLoading.value = true
            try {
                val locationHelper = LocationHelper(context)

                // Obtener nivel de batería
                val batteryLevel = getBatteryLevel(context)

                // Obtener ubicación en un hilo de fondo para evitar bloqueos
                val location = withContext(Dispatchers.IO) {
                    // The location lookup runs on the IO dispatcher. The rest of the coroutine
                    // stays on the ViewModel scope's dispatcher.
                    locationHelper.getCurrentLocation()
                }
                val latitude = location.first
                val longitude = location.second
                Log.d("OrderTackingViewModel", "saveOrder latitude: $latitude, longitude: $longitude")

                // A position where either coordinate is exactly 0.0 counts as no location, and the
                // order is not sent.
                if (latitude != 0.0 && longitude != 0.0) {
                    val latitudStr = latitude.toString()
                    val longitudStr = longitude.toString()
                    val codigoSupervisor =
                        sessionManager.fetchSupervisorData()?.codigoSupervisor ?: ""

                    // Crear request actualizado con supervisor, ubicación y nivel de batería
                    val updatedRequest = request.copy(
                        codigoSupervisor = codigoSupervisor,
                        latitud = latitudStr,
                        longitud = longitudStr,
                        batteryLevel = batteryLevel,
                    )
                    Log.d("OrderTackingViewModel", "saveOrder updatedRequest: $updatedRequest")

                    // Enviar pedido al repositorio
                    val result = repository.saveOrder(updatedRequest)
                    Log.d("OrderTackingViewModel", "saveOrder result: $result")
                    // Loading is cleared before either callback runs, in every branch.
                    _isLoading.value = false

                    result
                        .onSuccess {
                            // Resets the previous codLocal and codCondicion to null, so the next
                            // checkAndClearIfNeeded call with non-null values clears products
                            // again.
                            clearAllProductData()
                            onSuccess()
                        }
                        .onFailure { error ->
                            val errorMessage = error.message ?: "Error desconocido"
                            Log.e("OrderTackingViewModel", "saveOrder error: $errorMessage")
                            onFailure(errorMessage)
                        }
                } else {
                    _isLoading.value = false
                    onFailure("No se pudo obtener una ubicación válida")
                }
            } catch (e: Exception) {
                _isLoading.value = false
                val errorMessage = e.message ?: "Error al obtener la ubicación"
                Log.e("OrderTackingViewModel", "Error de ubicación: $errorMessage")
                onFailure(errorMessage)
            }
        }
    }

    // Función para actualizar el vendedor seleccionado
    fun updateSelectedSeller(seller: VendedorEstadisticasResponse) {
        selectedSeller = seller
        // Reinicia la búsqueda con el vendedor seleccionado
        searchCustomers("")
    }

    // Función para buscar clientes
    fun searchCustomers(query: String) {
        isBlocked = false // Una nueva búsqueda desbloquea el flujo
        currentFilter = query
        currentPage = 0
        totalElements = 0
        isLoadingMore = false
        _customersState.value = UiState.Loading
        // With no seller selected, empty strings are sent for company, site and division.
        val request = BandejaClientesRequest(
            codigoEmpresa = selectedSeller?.empresa?.codigoEmpresa ?: "",
            codigoSede = selectedSeller?.sede?.codigoSede ?: "",
            codigoDivision = selectedSeller?.division?.codigoDivision ?: ""
        )
        fetchCustomers(request, query)
    }

    // Función para cargar más clientes (scroll infinito)
    fun fetchMoreCustomers(query: String) {
        if (isLoadingMore || isBlocked) {
            return
        }
        val totalPages = (totalElements + recordsPerPage - 1) / recordsPerPage
        if (currentPage + 1 >= totalPages) {
            _hasMoreData.value = false
            return
        }
        currentPage += 1
        isLoadingMore = true
        val request = BandejaClientesRequest(
            codigoEmpresa = selectedSeller?.empresa?.codigoEmpresa ?: "",
            codigoSede = selectedSeller?.sede?.codigoSede ?: "",
            codigoDivision = selectedSeller?.division?.codigoDivision ?: ""
        )
        fetchCustomers(request, query)
    }

    // Función privada para obtener clientes con el filtro actual
    private fun fetchCustomers(request: BandejaClientesRequest, query: String) {
        val fetch = ++customersFetch
        viewModelScope.launch {
            // As with products, pages after 0 are appended to the customer list captured when this
            // coroutine starts.
            val currentCustomers = if (currentPage == 0) emptyList() else
                (_customersState.value as? UiState.Success<List<ClienteCaracteristicasResponse>>)?.data ?: emptyList()

            // El segundo parámetro queda con su valor por defecto
            val result = repository.fetchCustomerTray(
                request,
                search = query,
                page = currentPage,
                pageSize = recordsPerPage
            )
            if (fetch != customersFetch) return@launch
            _customersState.value = if (result.isSuccess) {
                val data = result.getOrNull()
                if (data != null) {
                    totalElements = data.totalElements
                    val totalPages = data.totalPages
                    _hasMoreData.value = currentPage < totalPages - 1

                    val updatedCustomers = if (currentPage == 0) {
                        data.content
                    } else {
                        currentCustomers + data.content
                    }
                    UiState.Success(updatedCustomers)
                } else {
                    UiState.Error("No se pudieron obtener los datos")
                }
            } else {
                isBlocked = true
                UiState.Error(result.exceptionOrNull()?.message ?: "Error en la solicitud.")
            }
            isLoadingMore = false
            // Cleared after every customer fetch, whether it succeeded or failed. This also clears
            // a block left by a failed product fetch.
            isBlocked = false
        }
    }
}
