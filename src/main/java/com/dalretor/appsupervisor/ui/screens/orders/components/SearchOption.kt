/*
 * Three order search fields, each holding a text label equal to its name.
 */
package com.dalretor.appsupervisor.ui.screens.orders.components

enum class SearchOption(val text: String) {
    Vendedor("Vendedor"),
    Cliente("Cliente"),
    Pedido("Pedido")
}
