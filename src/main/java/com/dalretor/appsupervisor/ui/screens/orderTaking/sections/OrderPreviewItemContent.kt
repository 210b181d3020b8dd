/*
 * Draws one order-detail row of a lazy list: the detail at the given index becomes a
 * processed-product card, given the suggested price of the added product with the same code,
 * followed by an 8 dp gap.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalretor.appsupervisor.data.model.supervisor.DetalleTomaPedido
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.ui.screens.orderTaking.components.ProcessedProductCard
import java.math.BigDecimal

internal class OrderPreviewItemContent(
    private val items: List<DetalleTomaPedido>,
    private val addedProducts: List<Producto>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Any index outside items throws IndexOutOfBoundsException.
        val detalle = items[index]
        // The first match wins; with no match, product is null and the suggested price falls back
        // to zero.
        val product = addedProducts.find { it.codigoProducto == detalle.producto?.codigoProducto }
        // Each !! throws NullPointerException if the detail lacks its product, quantity, discount
        // amount, discount percentage or total.
        ProcessedProductCard(
            sku = detalle.producto?.codigoProducto!!,
            description = detalle.producto!!.descripcionProducto,
            quantity = detalle.cantidad!!,
            appliedDiscount = detalle.importeDescuentosPaqueteVolumen!!,
            totalCost = detalle.importeTotal!!,
            isBonified = detalle.producto!!.esBonificacion,
            suggestedPrice = product?.precioSugerido ?: BigDecimal.ZERO,
            discountPercent = detalle.porcentajeDescuentoPaqueteVolumen!!,
            onClick = { },
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
