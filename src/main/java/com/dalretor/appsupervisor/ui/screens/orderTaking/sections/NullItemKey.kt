/*
 * A shared function that ignores its argument and always returns null.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.sections

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(pedido: Any?): Nothing? =
        null
}
