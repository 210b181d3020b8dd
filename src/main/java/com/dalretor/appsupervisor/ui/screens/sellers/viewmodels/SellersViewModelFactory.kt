/*
 * Builds SellersViewModel from the two repositories and session manager it holds, so a
 * ViewModelProvider can create it with those dependencies; a request for any other class throws.
 */
package com.dalretor.appsupervisor.ui.screens.sellers.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager

class SellersViewModelFactory(
    private val repository: SellerRepository,
    private val supervisorRepository: SupervisorRepository,
    private val sessionManager: SessionManager
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when the requested class is SellersViewModel or one of its supertypes, such
        // as ViewModel itself.
        if (modelClass.isAssignableFrom(SellersViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SellersViewModel(repository, supervisorRepository,sessionManager) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
