/*
 * Builds a TrackingViewModel with its five dependencies for ViewModelProvider. Any class not
 * satisfied by TrackingViewModel throws IllegalArgumentException.
 */
package com.dalretor.appsupervisor.ui.screens.tracking.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.data.repository.TrackingMapaRepository
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager

class TrackingViewModelFactory(
    private val sessionManager: SessionManager,
    private val trackingRepository: TrackingRepository,
    private val sellerRepository: SellerRepository,
    private val supervisorRepository: SupervisorRepository,
    private val trackingMapaRepository: TrackingMapaRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, and a
        // TrackingViewModel is still returned. The unchecked cast holds because that instance is a
        // T.
        if (modelClass.isAssignableFrom(TrackingViewModel::class.java)) {
            return TrackingViewModel(
                sessionManager, trackingRepository, sellerRepository, supervisorRepository, trackingMapaRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
