/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed item list.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import com.dalretor.appsupervisor.data.model.supervisor.DetalleTomaPedido

internal class ItemContentTypeAt(
    private val contentType: Function1<DetalleTomaPedido, Any?>,
    private val items: List<DetalleTomaPedido>,
) : Function1<Int, Any?> {
    /**
     * Any index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
