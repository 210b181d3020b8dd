/*
 * Builds the general-data section of an order: a read-only seller field, a DNI/RUC search that
 * loads a customer through OrderTackingViewModel, and, once a customer is loaded, pickers for
 * dispatch address, warehouse, payment condition and document type next to read-only route and
 * price list fields. All seven form codes live in SharedViewModel as LiveData. Every picker writes
 * the full set back through updateFormData, and the composable rereads them when it recomposes.
 * Effects keyed on the customer and on the address reset or fill the dependent codes, so choosing
 * an address fills route and list. A last effect rebuilds the cart header from the current codes
 * and passes it to onCarritoHeaderCreated whenever any code changes.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.components

import android.util.Log
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalretor.appsupervisor.R
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.common.toUiState
import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.components.CustomFilterIcon
import com.dalretor.appsupervisor.ui.components.MinimalTextField
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.utils.createCarritoHeader

/**
 * Takes the seller chosen earlier, the two view models that hold the lookup result and the form
 * codes, a NavController for the customer picker, and a callback that receives every rebuilt cart
 * header. The seller is only read here, except that the picker button stores it in the order view
 * model before navigating.
 */
@Composable
fun GeneralDataForm(
    selectedSeller: VendedorEstadisticasResponse,
    viewModel: OrderTackingViewModel,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    onCarritoHeaderCreated: (CARRITOHEADER) -> Unit
) {

    // The supervisor name is used only for the cart header. It is not a key of the header effect,
    // so a later change reaches the header only when a form code also changes.
    val supervisorName by viewModel.supervisorName.collectAsState()

    // The customer lookup result is a UiState. Loading swaps the search icon for a spinner, Error
    // shows its message, and Success with data reveals the customer fields.
    val clienteResponse by viewModel.clienteState.collectAsState()

    val isLoading by viewModel.isLoading
    val errorMessage by viewModel.errorMessage

    // observeAsState starts from each LiveData's current value, which may be null, so every reader
    // below handles a null code.
    val selectedAddressCode by sharedViewModel.selectedAddressCode.observeAsState()
    val selectedRouteCode by sharedViewModel.selectedRouteCode.observeAsState()
    val selectedListCode by sharedViewModel.selectedListCode.observeAsState()
    val selectedWarehouseCode by sharedViewModel.selectedWarehouseCode.observeAsState()
    val selectedLocalidadCode by sharedViewModel.selectedLocalidadCode.observeAsState()
    val selectedPaymentConditionCode by sharedViewModel.selectedPaymentConditionCode.observeAsState()
    val selectedDocumentCode by sharedViewModel.selectedDocumentCode.observeAsState()

    //Text filtro dni ruc
    val dniRucText by sharedViewModel.dniRucText.collectAsState()

    // Estado para guardar el último valor de dniRucText
    var previousDniRuc by remember { mutableStateOf(dniRucText) }


    // Observar el estado de clienteResponse
    val cliente = if (clienteResponse is UiState.Success) {
        (clienteResponse as UiState.Success<Cliente?>).data
    } else {
        // Any state other than Success, including Loading and Error, counts as no customer. That
        // hides the customer section and sends the reset effect below into its clearing branch.
        null
    }


    // Focus management
    val focusManager = LocalFocusManager.current
    // Remembered so the same requester stays attached to the DNI/RUC field across recompositions.
    val focusRequester = remember { FocusRequester() }

    //acuatullizar si hay cambios en el cliente
    LaunchedEffect(clienteResponse) {
        // The safe cast makes Loading and Error do nothing here, and a Success whose data is null
        // is skipped too, so updateCliente is never called with null from this effect.
        val clienteData = (clienteResponse as? UiState.Success<Cliente>)?.data
        clienteData?.let { sharedViewModel.updateCliente(it) }
    }


    // Obtener `selectedLocal` como un estado derivado
    val selectedLocal = remember(selectedAddressCode, cliente) {
        // This is the local whose codigoLocalCliente equals the chosen address code. It is null
        // when no address is chosen or none matches, and the payment conditions are drawn from it.
        // It is recomputed only when the address code or the customer changes.
        cliente?.localesCliente?.firstOrNull { it.codigoLocalCliente == selectedAddressCode }
    }

    // Opciones de direccion de despacho
    val direccionOptions = cliente?.localesCliente?.map {
        // Each option is a pair of (local code, address text): the code is what gets stored in the
        // form, and the address text is the label shown.
        it.codigoLocalCliente to it.direccionLocalCliente
    } ?: emptyList()

    // Opciones para el filtro de condiciones de pago
    val condicionesPagoOptions = selectedLocal?.condicionesPago?.map {
        // This stays empty until an address matching a local is chosen, because payment conditions
        // belong to the selected local.
        it.codigoCondicionPago to it.descripcionCondicionPago
    } ?: emptyList()

    // Opciones para almacenes
    val almacenOptions = cliente?.almacenes?.map {
        // The locality code travels in each triple next to the warehouse, so one warehouse pick
        // sets both codes at once.
        Triple(it.codigoAlmacen, it.descripcionAlmacen, it.codigoLocalidad)
    } ?: emptyList()

    // Opciones  de documento
    val documentOptions = remember(cliente) {
        // Exactly one option is offered. A customer with a non-blank RUC gets Factura with code
        // 01, and otherwise Boleta with code 02. With no customer, ruc reads as null, so the list
        // holds Boleta.
        if (!cliente?.ruc.isNullOrBlank()) {
            listOf("Factura" to "01")
        } else {
            listOf("Boleta" to "02")
        }
    }

    // Actualizar preseleccion cuando cambie el cliente
    LaunchedEffect(cliente) {
        // Runs on first composition and whenever the customer changes. A null customer, as during
        // a new search or after an error, wipes all seven codes. A loaded customer keeps its
        // address, warehouse, locality and payment condition, but its route and list are cleared
        // and then refilled by the address effect below.
        if (cliente == null) {
            Log.d("GeneralDataForm", "Nueva búsqueda")
            Log.d("GeneralDataForm", "previousDniRuc: $previousDniRuc")
            Log.d("GeneralDataForm", "dniRucText: $dniRucText")

            // Inside this branch cliente is null, so the document condition evaluates to false and
            // documentCode is cleared along with everything else.
            sharedViewModel.updateFormData(
                addressCode = null,
                routeCode = null,
                listCode = null,
                warehouseCode = null,
                localidadCode = null,
                paymentConditionCode = null,
                documentCode = if (cliente != null) documentOptions.firstOrNull()?.second else null
            )

            // Records the search text at the moment the form was cleared; within this code it is
            // read only for logging.
            previousDniRuc = dniRucText
            Log.d("GeneralDataForm", "Valores limpiados")
            Log.d("GeneralDataForm", "previousDniRuc: $previousDniRuc")

        } else {
            // documentOptions was recomputed for this same customer, so its first entry preselects
            // Factura or Boleta according to the customer's RUC.
            Log.d("GeneralDataForm", "Mantenemos valores actuales")
            // Mantenemos los valores actuales
            sharedViewModel.updateFormData(
                addressCode = selectedAddressCode,
                routeCode = null,
                listCode = null,
                warehouseCode = selectedWarehouseCode,
                localidadCode = selectedLocalidadCode,
                paymentConditionCode = selectedPaymentConditionCode,
                documentCode = if (cliente != null) documentOptions.firstOrNull()?.second else null
            )
        }
    }

    // Actualizar ruta y lista al cambiar la dirección de despacho
    LaunchedEffect(selectedAddressCode, cliente) {
        // Acts only when an address is chosen and its code matches one of the customer's locals;
        // otherwise route and list are left as they are. Because this effect is also keyed on
        // cliente and declared after the reset effect, a new customer with a kept address code
        // gets its route and list recomputed.
        selectedAddressCode?.let { code ->
            val matchingLocalCliente = cliente?.localesCliente?.firstOrNull {
                it.codigoLocalCliente == code
            }
            matchingLocalCliente?.let {
                // The route is stored as a display string of code, space, hyphen, space,
                // description. For codigoRuta R01 and descripcionRuta Centro it becomes R01 -
                // Centro. A local without a route yields null.
                val routeCode = it.ruta?.let { ruta ->
                    "${ruta.codigoRuta} - ${ruta.descripcionRuta}"
                }
                Log.d("GeneralDataForm", "Ruta seleccionada: $routeCode")
                // The list code is the raw codigoListaPrecio, or null when the local has no price
                // list.
                val listaPrecio = it.listaPrecio?.codigoListaPrecio
                // recalcular ruta de despacho cuando cambia el ldc
                sharedViewModel.updateFormData(
                    addressCode = selectedAddressCode,
                    routeCode = routeCode,
                    listCode = listaPrecio,
                    warehouseCode = selectedWarehouseCode,
                    localidadCode = selectedLocalidadCode,
                    paymentConditionCode = selectedPaymentConditionCode,
                    documentCode = selectedDocumentCode
                )

            }
        }

    }

    Log.d("GeneralDataForm", "Cliente: $cliente")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
    ) {
        // Información de los campos informativos
        Text("Vendedor:", style = MaterialTheme.typography.bodySmall)
        // Shows the seller as code, hyphen, user name. onValueChange is a no-op because the field
        // is disabled.
        MinimalTextField(
            value = "${selectedSeller.codigoVendedor} - ${selectedSeller.nombreUsuario}",
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            enabled = false
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field beside this label caps input at 11 characters. Pressing the keyboard
            // Search key asks the order view model to look up the customer for this seller with
            // the current text, then clears focus.
            Text(
                text = "DNI o RUC del cliente:",
                modifier = Modifier.padding(bottom = 4.dp),
                style = MaterialTheme.typography.bodySmall
            )
            // Input y búsqueda
            MinimalTextField(
                value = dniRucText,
                onValueChange = {
                    sharedViewModel.updateDniRuc(it)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                backgroundColor = Color.White,
                maxLength = 11,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    viewModel.fetchCustomerBySeller(selectedSeller, dniRucText)
                    focusManager.clearFocus()
                })
            )

            // This button does not search by the typed text. It stores the seller in the order
            // view model first and then navigates to the customer selection screen.
            IconButton(
                onClick = {
                    viewModel.updateSelectedSeller(selectedSeller)
                    navController.navigate("customer_selection_screen")
                },
                modifier = Modifier
                    .size(56.dp)
                    .border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(10.dp))
            ) {
                // The spinner shows while the lookup is Loading, and the button remains clickable
                // during that time.
                if (clienteResponse is UiState.Loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.Gray
                    )
                } else {
                    Icon(
                        painter = painterResource(id = R.drawable.search_tomapedido),
                        contentDescription = "Buscar",
                        modifier = Modifier.size(30.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }

        // Mostrar mensajes de error
        when (val state = clienteResponse) {
            is UiState.Error -> {
                // Only the Error state renders text here; every other state renders nothing.
                Text(
                    text = state.message,
                    modifier = Modifier.padding(8.dp),
                    color = Color.Red
                )
            }
            else -> {}
        }

        // Mostrar campos del cliente si existen
        cliente?.let { clienteData ->
            Spacer(modifier = Modifier.height(8.dp))

            // Shows the customer name, read-only. This whole block renders only while a customer
            // is loaded.
            MinimalTextField(
                value = clienteData.nombreCliente,
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                enabled = false
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                "Seleccione la dirección de despacho:",
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(modifier = Modifier.height(10.dp))

            // The preselected option is the one whose code matches the stored address code, or
            // null when none does. It is looked up again on each recomposition.
            val direccionState = direccionOptions.toUiState()
            val selectedDireccion = direccionOptions.firstOrNull { it.first == selectedAddressCode }
            // Selecting an address changes only addressCode. The route and list passed along are
            // the current ones, and the address effect then replaces them with the new local's
            // values.
            CustomFilterIcon(
                filterText = "Dirección de despacho",
                itemsState = direccionState,
                selectedItemLabel = { it.second },  // Muestra el segundo valor del Pair (Dirección)
                onItemSelected = { selectedItem ->
                    sharedViewModel.updateFormData(
                        addressCode = selectedItem?.first,  // Guarda el `codigoLocalCliente`
                        routeCode = selectedRouteCode,
                        listCode = selectedListCode,
                        warehouseCode = selectedWarehouseCode,
                        localidadCode = selectedLocalidadCode,
                        paymentConditionCode = selectedPaymentConditionCode,
                        documentCode = selectedDocumentCode
                    )
                },
                initialSelectedItem = selectedDireccion,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Ruta:",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The route cannot be edited; it comes only from the selected local through
                    // the address effect, and shows empty text when null.
                    MinimalTextField(
                        value = selectedRouteCode ?: "",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false
                    )
                }

                Column(modifier = Modifier.weight(1f)) {
                    Text("Seleccione Almacén:", style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(10.dp))

                    // Warehouse options come from the customer, not from the address, so this
                    // picker works before an address is chosen.
                    val almacenState = almacenOptions.toUiState()
                    val selectedAlmacen = almacenOptions.firstOrNull { it.first == selectedWarehouseCode }

                    // One pick writes warehouseCode and localidadCode together from the triple,
                    // and a null selection sets both to null.
                    CustomFilterIcon(
                        filterText = "Almacén",
                        itemsState = almacenState,
                        selectedItemLabel = { it.second },
                        onItemSelected = { selectedItem ->
                            sharedViewModel.updateFormData(
                                addressCode = selectedAddressCode,
                                routeCode = selectedRouteCode,
                                listCode = selectedListCode,
                                warehouseCode = selectedItem?.first,
                                localidadCode = selectedItem?.third,
                                paymentConditionCode = selectedPaymentConditionCode,
                                documentCode = selectedDocumentCode
                            )
                        },
                        initialSelectedItem = selectedAlmacen,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }


            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // List
                Column(modifier = Modifier.weight(0.5f)) {
                    Text(
                        text = "Lista:",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Shows the price list code, read-only, filled by the address effect and empty
                    // when null.
                    MinimalTextField(
                        value = selectedListCode ?: "",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false
                    )
                }

                // Condición de pago
                Column(modifier = Modifier.weight(1f)) {
                    Text("Seleccione Condición:", style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(10.dp))

                    // With no selected local, the picker receives an explicit empty Success list.
                    val condicionState = if (selectedLocal != null)
                        condicionesPagoOptions.toUiState()
                    else
                        UiState.Success(emptyList<Pair<String, String>>())

                    // A condition code kept from an earlier local that the new local lacks finds
                    // no match here. The picker then starts with nothing selected while the stored
                    // code remains unchanged.
                    val selectedCondicion = condicionesPagoOptions.firstOrNull { it.first == selectedPaymentConditionCode }

                    CustomFilterIcon(
                        filterText = "Condición",
                        itemsState = condicionState,
                        selectedItemLabel = { it.second },
                        onItemSelected = { selectedItem ->
                            sharedViewModel.updateFormData(
                                addressCode = selectedAddressCode,
                                routeCode = selectedRouteCode,
                                listCode = selectedListCode,
                                warehouseCode = selectedWarehouseCode,
                                localidadCode = selectedLocalidadCode,
                                paymentConditionCode = selectedItem?.first,
                                documentCode = selectedDocumentCode
                            )
                        },
                        initialSelectedItem = selectedCondicion,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            Text("Documento:", style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(10.dp))

            val documentoState = documentOptions.toUiState()
            // Options are matched by code, the second element of each pair, while the label shown
            // is the first element.
            val selectedDocumento = documentOptions.firstOrNull { it.second == selectedDocumentCode }

            // Choosing a document changes only documentCode; the other six codes are passed
            // through as they are.
            CustomFilterIcon(
                filterText = "Documento",
                itemsState = documentoState,
                selectedItemLabel = { it.first },
                onItemSelected = { selectedItem ->
                    sharedViewModel.updateFormData(
                        addressCode = selectedAddressCode,
                        routeCode = selectedRouteCode,
                        listCode = selectedListCode,
                        warehouseCode = selectedWarehouseCode,
                        localidadCode = selectedLocalidadCode,
                        paymentConditionCode = selectedPaymentConditionCode,
                        documentCode = selectedItem?.second
                    )
                    Log.d("GeneralDataForm", "Documento seleccionado: $selectedItem")
                },
                initialSelectedItem = selectedDocumento,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Regenerar el encabezado del carrito cuando cambian los datos del formulario
        LaunchedEffect(
            selectedAddressCode, // direcccion de despacho
            selectedRouteCode, // ruta
            selectedListCode, // lista
            selectedWarehouseCode, // almancen
            selectedLocalidadCode, // localidad
            selectedPaymentConditionCode, // condicion de pago
            selectedDocumentCode, // documenttos
        ) {
            // The keys are the seven codes only. The header is therefore rebuilt on first
            // composition and whenever any code changes, even with no customer loaded, in which
            // case cliente is null. Route and list are taken from SharedViewModel's formatted
            // values rather than from the raw observed codes.
            val addressCode = selectedAddressCode
            val routeCode = sharedViewModel.formattedRouteCode
            val listCode = sharedViewModel.formattedListCode
            val warehouseCode = selectedWarehouseCode
            val localidadCode = selectedLocalidadCode
            val paymentConditionCode = selectedPaymentConditionCode
            val documentCode = selectedDocumentCode

            // Customer and supervisor name are the values captured when this effect last
            // restarted. A change to either one alone does not rebuild the header.
            val nombreSupervisor = supervisorName

            val carritoHeader = createCarritoHeader(
                vendedor = selectedSeller,
                cliente = cliente,
                addressCode = addressCode,
                routeCode = routeCode,
                localidadCode = localidadCode,
                listCode = listCode,
                warehouseCode = warehouseCode,
                paymentConditionCode = paymentConditionCode,
                documentCode = documentCode,
                nombreSupervisor = nombreSupervisor
            )
            // Each rebuilt header is handed to the caller, and nothing is kept here.
            onCarritoHeaderCreated(carritoHeader)
        }
    }
}
