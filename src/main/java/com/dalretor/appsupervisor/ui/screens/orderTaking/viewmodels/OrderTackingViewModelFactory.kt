/*
 * Lets ViewModelProvider build OrderTackingViewModel with its repository and SessionManager, which
 * a no-argument constructor could not supply. The factory builds only that class; any other
 * request throws IllegalArgumentException.
 */
package com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalretor.appsupervisor.data.repository.OrderTackingRepository
import com.dalretor.appsupervisor.session.SessionManager

class OrderTackingViewModelFactory(
    private val repository: OrderTackingRepository,
    private val sessionManager: SessionManager
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of OrderTackingViewModel. This
        // check is what makes the unchecked cast below hold.
        if (modelClass.isAssignableFrom(OrderTackingViewModel::class.java)) {
            return OrderTackingViewModel(repository, sessionManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
