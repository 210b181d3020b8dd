/*
 * Supports order taking around a CARRITOHEADER. createCarritoHeader builds the header from seller
 * data and form selections, areRequiredFieldsFilled validates it, and requestForQuery turns it
 * into a product query request. Any selection not yet made becomes "" in the header, so such a
 * header fails the required-fields check. hasAtLeastOneProductWithQuantity reads the view model's
 * quantity map to tell whether anything has been ordered.
 */
package com.dalretor.appsupervisor.utils

import com.dalretor.appsupervisor.data.model.supervisor.Cliente
import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoProductoRequest
import com.dalretor.appsupervisor.data.model.supervisor.response.VendedorEstadisticasResponse
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel

object OrderTackingUtils {
    /**
     * Returns true only when all fifteen listed codes are non-blank, and isNotBlank counts a
     * whitespace-only value as missing. Fields outside the list, such as idCarrito,
     * usuarioVendedor, placa and the coordinates, are not checked.
     */
    fun CARRITOHEADER.areRequiredFieldsFilled(): Boolean {
        return codEmpresa.isNotBlank() &&
                codSede.isNotBlank() &&
                codMesa.isNotBlank() &&
                codLocalidad.isNotBlank() &&
                codAlmacen.isNotBlank() &&
                codVendedor.isNotBlank() &&
                codLocal.isNotBlank() &&
                codRuta.isNotBlank() &&
                codCliente.isNotBlank() &&
                codCondicion.isNotBlank() &&
                usuario.isNotBlank() &&
                codLista.isNotBlank() &&
                codCanal.isNotBlank() &&
                codTipoDoc.isNotBlank() &&
                codApp.isNotBlank()
    }
    /**
     * The seller in the request is header.usuarioVendedor, not header.codVendedor.
     */
    fun requestForQuery(header: CARRITOHEADER): TomaPedidoProductoRequest {
         // Copies eight header fields as they are, without validation, so blank codes pass
         // straight into the request unless the header was checked beforehand.
         return TomaPedidoProductoRequest(
             codigoEmpresa = header.codEmpresa,
             codigoSede = header.codSede,
             codigoCanal = header.codCanal,
             usuarioVendedor = header.usuarioVendedor,
             codigoListaPrecio = header.codLista,
             codigoCondicionPago = header.codCondicion,
             codigoCliente = header.codCliente,
             codigoAlmacen = header.codAlmacen
         )
    }

    /**
     * True if any stored quantity is above zero; an empty map, or one holding only zero or
     * negative values, gives false.
     */
    fun OrderTackingViewModel.hasAtLeastOneProductWithQuantity(): Boolean {
        return productQuantities.values.any { it > 0 }
    }
}

/**
 * Cart header for the general data form: the seller's company, site, table and channel, the
 * customer and the form's selections. Anything not chosen yet is "", which
 * areRequiredFieldsFilled rejects.
 */
fun createCarritoHeader(
    vendedor: VendedorEstadisticasResponse,
    cliente: Cliente?,
    addressCode: String?,
    routeCode: String?,
    localidadCode: String?,
    listCode: String?,
    warehouseCode: String?,
    paymentConditionCode: String?,
    documentCode: String?,
    nombreSupervisor: String
): CARRITOHEADER = CARRITOHEADER(
    idCarrito = "",
    codEmpresa = vendedor.empresa.codigoEmpresa,
    codSede = vendedor.sede.codigoSede,
    codMesa = vendedor.mesa.codigoMesa,
    codLocalidad = localidadCode ?: "",
    codAlmacen = warehouseCode ?: "",
    codVendedor = vendedor.codigoVendedor,
    codLocal = addressCode ?: "",
    codRuta = routeCode ?: "",
    codCliente = cliente?.codigoCliente ?: "",
    codCondicion = paymentConditionCode ?: "",
    usuario = nombreSupervisor,
    codLista = listCode ?: "",
    codCanal = vendedor.canal.codigoCanal,
    codTipoDoc = documentCode ?: "",
    codApp = "APPSUP",
    idCarritoEdit = "",
    nroPedidoRef = "",
    placa = "",
    seriepre = "",
    motivoRef = "",
    x = "",
    y = "",
    isEditar = 0,
    usuarioVendedor = vendedor.usuario
)
