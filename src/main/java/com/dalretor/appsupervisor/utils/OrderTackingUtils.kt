package com.dalretor.appsupervisor.utils

import com.dalretor.appsupervisor.data.model.supervisor.dbtype.CARRITOHEADER
import com.dalretor.appsupervisor.data.model.supervisor.request.TomaPedidoProductoRequest
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel

object OrderTackingUtils {
    /**
     * Blank or whitespace-only values count as missing. All fifteen codes must be present for this
     * to return true.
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
     * codVendedor in the request is taken from header.usuarioVendedor, not header.codVendedor.
     */
    fun requestForQuery(header: CARRITOHEADER): TomaPedidoProductoRequest {
         return TomaPedidoProductoRequest(
             codEmpresa = header.codEmpresa,
             codSede = header.codSede,
             codCanal = header.codCanal,
             codVendedor = header.usuarioVendedor,
             codLista = header.codLista,
             codCondicion = header.codCondicion,
             codCliente = header.codCliente,
             codAlmacen = header.codAlmacen
         )
    }

    fun OrderTackingViewModel.hasAtLeastOneProductWithQuantity(): Boolean {
        // Zero or negative quantities don't count, and an empty map gives false.
        return productQuantities.values.any { it > 0 }
    }
}
