/*
 * Turns a per-item key function into one that takes a list position.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

import com.dalretor.appsupervisor.data.model.supervisor.DetalleTomaPedido

internal class ItemKeyAt(
    private val key: Function1<DetalleTomaPedido, Any>,
    private val items: List<DetalleTomaPedido>,
) : Function1<Int, Any?> {
    /**
     * Any index outside items throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
