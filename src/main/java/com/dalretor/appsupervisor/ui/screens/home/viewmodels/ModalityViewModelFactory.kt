/*
 * Creates ModalityViewModel for ViewModelProvider by handing over the application, tracking
 * repository, session manager and location helper held since construction, in the constructor's
 * order. Requests for any other view model class throw.
 */
package com.dalretor.appsupervisor.ui.screens.home.viewmodels

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.utils.LocationHelper

/**
 * Factory para crear instancias del ModalityViewModel con parámetros personalizados
 */
class ModalityViewModelFactory(
    private val application: Application,
    private val trackingRepository: TrackingRepository,
    private val sessionManager: SessionManager,
    private val locationHelper: LocationHelper
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for ModalityViewModel itself or any of its supertypes, which is what makes the cast
        // to T below hold.
        if (modelClass.isAssignableFrom(ModalityViewModel::class.java)) {
            return ModalityViewModel(application, trackingRepository, sessionManager, locationHelper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
