/*
 * Holds the order-entry state shared between screens: the chosen seller, the cart header, the
 * client, a first-visit flag, the form's extra codes and the DNI/RUC text. Screens write through
 * the setter methods and observe the read-only LiveData and StateFlow views. updateFormData stores
 * the route and list codes in display form, and formattedRouteCode and formattedListCode derive
 * the bare codes from them on each read. clearFormData wipes everything except the seller and the
 * first-visit flag.
 */
package com.dalretor.appsupervisor.ui.screens.orders.viewmodels

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SharedViewModel : ViewModel() {
    /**
     * Created without an initial value, so observers of selectedSeller receive nothing until
     * setSelectedSeller runs.
     */
    private val _selectedSeller = MutableLiveData<VendedorEstadisticasResponse>()
    val selectedSeller: LiveData<VendedorEstadisticasResponse> = _selectedSeller

    private val _carritoHeader = MutableLiveData<CARRITOHEADER>()
    val carritoHeader: LiveData<CARRITOHEADER> = _carritoHeader

    /**
     * A StateFlow always holds a value; null means no client is chosen, and clearFormData restores
     * it.
     */
    private val _cliente = MutableStateFlow<Cliente?>(null)
    val cliente: StateFlow<Cliente?> = _cliente.asStateFlow()

    // Control de primera visita
    private val _isFirstVisit = MutableStateFlow(true)
    /**
     * Starts true; setVisited lowers it and resetToFirstVisit raises it again, and the StateFlow
     * emits only when the value actually changes.
     */
    val isFirstVisit: StateFlow<Boolean> = _isFirstVisit.asStateFlow()

    // Estados para la información extra
    private val _selectedAddressCode = MutableLiveData<String?>(null)
    val selectedAddressCode: LiveData<String?> = _selectedAddressCode

    private val _selectedRouteCode = MutableLiveData<String?>(null)
    val selectedRouteCode: LiveData<String?> = _selectedRouteCode

    private val _selectedListCode = MutableLiveData<String?>(null)
    val selectedListCode: LiveData<String?> = _selectedListCode

    private val _selectedWarehouseCode = MutableLiveData<String?>(null)
    val selectedWarehouseCode: LiveData<String?> = _selectedWarehouseCode

    private val _selectedLocalidadCode = MutableLiveData<String?>(null)
    val selectedLocalidadCode: LiveData<String?> = _selectedLocalidadCode

    private val _selectedPaymentConditionCode = MutableLiveData<String?>(null)
    val selectedPaymentConditionCode: LiveData<String?> = _selectedPaymentConditionCode

    private val _selectedDocumentCode = MutableLiveData<String?>(null)
    val selectedDocumentCode: LiveData<String?> = _selectedDocumentCode

    private val _dniRucText = MutableStateFlow("")
    val dniRucText: StateFlow<String> = _dniRucText.asStateFlow()

    fun setSelectedSeller(seller: VendedorEstadisticasResponse) {
        _selectedSeller.value = seller
    }

    fun saveCarritoHeader(header: CARRITOHEADER) {
        _carritoHeader.value = header
    }

    fun updateCliente(cliente: Cliente?) {
        _cliente.value = cliente
    }

    // Función auxiliar para extraer solo el código de un string formateado
    private fun formatRouteCode(routeCode: String?): String {
        // Keeps the text before the first " - ": "R01 - Norte" becomes "R01", "R01" stays as it
        // is, and null becomes "".
        return if (routeCode?.contains(" - ") == true) {
            routeCode.split(" - ").first()
        } else {
            routeCode ?: ""
        }
    }


    private fun formatRouteDisplay(routeCode: String?): String {
        // Keeps the full text so the route field can show it, turning only null into an empty
        // string.
        return routeCode ?: "" // Devuelve el valor completo
    }

    // Función para formatear el código de lista
    private fun formatListCode(listCode: String?): String {
        return listCode?.trim() ?: ""
    }

    // Método para actualizar la información
    fun updateFormData(
        addressCode: String?,
        routeCode: String?,
        listCode: String?,
        warehouseCode: String?,
        localidadCode: String?,
        paymentConditionCode: String?,
        documentCode: String?
    ) {
        Log.d("SharedViewModel", "updateFormData: $addressCode, $routeCode, $listCode, $warehouseCode, $localidadCode, $paymentConditionCode, $documentCode")
        // Setting LiveData.value off the main thread throws, so this method must be called from
        // the main thread.
        _selectedAddressCode.value = addressCode
        // After this call, the route and list LiveData hold "" rather than null when no value is
        // passed, while the other codes keep null.
        _selectedRouteCode.value = formatRouteDisplay(routeCode)
        _selectedListCode.value = formatListCode(listCode)
        _selectedWarehouseCode.value = warehouseCode
        _selectedLocalidadCode.value = localidadCode
        _selectedPaymentConditionCode.value = paymentConditionCode
        _selectedDocumentCode.value = documentCode
    }

    /**
     * Computed on each read from the stored display text, so it follows the latest updateFormData
     * and returns "" after clearFormData.
     */
    val formattedRouteCode: String
        get() = formatRouteCode(_selectedRouteCode.value)

    /**
     * The stored value is already trimmed by updateFormData; this read only turns a null left by
     * clearFormData into "".
     */
    val formattedListCode: String
        get() = formatListCode(_selectedListCode.value)

    fun updateDniRuc(text: String) {
        _dniRucText.value = text
    }

    /**
     * Leaves selectedSeller and isFirstVisit unchanged, and observers of the cart header and the
     * client receive null.
     */
    fun clearFormData() {
        _cliente.value = null
        _selectedAddressCode.value = null
        _selectedRouteCode.value = null
        _selectedListCode.value = null
        _selectedWarehouseCode.value = null
        _selectedLocalidadCode.value = null
        _selectedPaymentConditionCode.value = null
        _selectedDocumentCode.value = null
        _dniRucText.value = ""
        _carritoHeader.value = null
    }

    fun setVisited() {
        _isFirstVisit.value = false
    }

    fun resetToFirstVisit() {
        _isFirstVisit.value = true
        clearFormData()
    }
}
