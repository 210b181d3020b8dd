/*
 * Builds an OrdersViewModel for ViewModelProvider from the repository and session manager held by
 * this factory; any other class throws IllegalArgumentException.
 */
package com.dalretor.appsupervisor.ui.screens.orders.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.session.SessionManager

class OrdersViewModelFactory(
    private val repository: OrderRepository,
    private val sessionManager: SessionManager
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of OrdersViewModel, such as ViewModel, so the
        // unchecked cast to T holds.
        if (modelClass.isAssignableFrom(OrdersViewModel::class.java)) {
            return OrdersViewModel(repository, sessionManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
