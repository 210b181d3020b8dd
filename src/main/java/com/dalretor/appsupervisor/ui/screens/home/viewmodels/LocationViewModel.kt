package com.dalretor.appsupervisor.ui.screens.home.viewmodels

//TODO IMPLEMENTAR
class LocationViewModel
