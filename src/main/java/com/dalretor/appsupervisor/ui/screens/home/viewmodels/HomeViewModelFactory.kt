/*
 * Creates HomeViewModel for ViewModelProvider by passing in the session manager and the order,
 * sales and supervisor repositories given at construction. Requests for any other view model class
 * fail with an exception.
 */
package com.dalretor.appsupervisor.ui.screens.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager

/**
 * Factory para crear instancias de HomeViewModel con parámetros
 *
 */
class HomeViewModelFactory(
    private val sessionManager: SessionManager,
    private val orderRepository: OrderRepository,
    private val salesRepository: SaleRepository,
    private val supervisorRepository: SupervisorRepository
) : ViewModelProvider.Factory {
    /**
     * The unchecked cast is sound only because the assignability check below ensures that
     * HomeViewModel fits the requested T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(
                sessionManager,
                orderRepository,
                salesRepository,
                supervisorRepository
            ) as T
        }
        // Reached for any requested class that is neither HomeViewModel nor one of its supertypes,
        // so a wrong request fails immediately.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
