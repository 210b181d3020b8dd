/*
 * Builds the app's top-level screen: it creates each screen view model from the passed-in
 * repositories, session manager and location helper, and hands them, with a single navigation
 * controller, to SetupNavGraph inside a Scaffold. The same controller is given to BottomNavBar. A
 * coroutine collecting the controller's back stack keeps the current route in Compose state. Each
 * change of that route recomposes the bottom bar slot, which drops the bar whenever the route is
 * in the hidden list. The view models are created at this level and passed down, so the nav graph
 * works with these same instances.
 */
package com.dalretor.appsupervisor.ui.screens.layout

import android.app.Application
import android.util.Log
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.OrderTackingRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.data.repository.TrackingMapaRepository
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.navigation.SetupNavGraph
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.components.BottomNavBar
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModelFactory
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModelFactory
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModelFactory
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModelFactory
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModelFactory
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModel
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModelFactory
import com.dalretor.appsupervisor.utils.LocationHelper

@Composable
fun MainScreen(
        sessionManager: SessionManager,
        orderRepository: OrderRepository,
        salesRepository: SaleRepository,
        sellerRepository: SellerRepository,
        trackingRepository: TrackingRepository,
        supervisorRepository: SupervisorRepository,
        orderTackingRepository: OrderTackingRepository,
        trackingMapaRepository: TrackingMapaRepository,
        locationHelper: LocationHelper
) {
    // Remembered so the same controller survives recomposition; the bottom bar and the nav graph
    // share this one controller, so navigation started from either one shows up in the back stack
    // flow collected below.
    val navController = rememberNavController()
    val context = LocalContext.current

    // Routes on which the BottomNavBar is hidden
    val hiddenRoutes =
            listOf("itemsSelection", "generalData", "orderPreview", "customer_selection_screen", "itemsSelection", "sales_detail", "sales_detail_seller", "sales_supplier_detail")
    // Starts as null until the first back stack entry is emitted, and null is not in hiddenRoutes,
    // so the bar is shown before any route is known. A destination whose route is null likewise
    // keeps the bar visible.
    var currentRoute by remember { mutableStateOf<String?>(null) }

    // Keyed on the remembered controller, so the collection starts once, is not restarted by
    // recomposition and is cancelled when MainScreen leaves composition; each emitted entry writes
    // the state above, which recomposes the bottomBar slot.
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect { entry ->
            currentRoute = entry.destination.route
        }
    }

    // viewModel() looks up the nearest ViewModelStoreOwner and calls the factory only when no
    // HomeViewModel is stored there yet, so later recompositions get the stored instance back and
    // the factory objects built on those passes go unused; the same holds for each view model
    // below.
    val homeViewModel: HomeViewModel =
            viewModel(
                    factory =
                            HomeViewModelFactory(
                                    sessionManager,
                                    orderRepository,
                                    salesRepository,
                                    supervisorRepository
                            )
            )
    val sellersViewModel: SellersViewModel =
            viewModel(
                    factory =
                            SellersViewModelFactory(
                                    sellerRepository,
                                    supervisorRepository,
                                    sessionManager
                            )
            )
    val ordersViewModel: OrdersViewModel =
            viewModel(factory = OrdersViewModelFactory(orderRepository, sessionManager))

    // The application context is cast to Application for ModalityViewModelFactory; unlike the
    // LocalContext value, which is usually the activity, it lives as long as the process.
    val application = context.applicationContext as Application
    val modalityViewModel: ModalityViewModel =
            viewModel(
                    factory =
                            ModalityViewModelFactory(
                                    application,
                                    trackingRepository,
                                    sessionManager,
                                    locationHelper
                            )
            )
    val trackingViewModel: TrackingViewModel =
            viewModel(
                    factory = TrackingViewModelFactory(sessionManager, trackingRepository, sellerRepository, supervisorRepository, trackingMapaRepository)
            )

    val orderTackingViewModel: OrderTackingViewModel =
            viewModel(
                    factory =
                            OrderTackingViewModelFactory(
                                    repository = orderTackingRepository,
                                    sessionManager = sessionManager,
                            )
            )

    // No factory is given, so the owner's default factory constructs SharedViewModel.
    val sharedViewModel: SharedViewModel = viewModel()

    // Wrap in Scaffold to handle the BottomNavBar
    Scaffold(
            bottomBar = {
                Log.d("MainScreen", "Current route: $currentRoute")
                // Only show BottomNavBar if the current route is not one of the hidden routes
                if (currentRoute !in hiddenRoutes) {
                    Log.d("MainScreen", "BottomNavBar")
                    BottomNavBar(navController)
                }
            },
            content = { innerPadding ->
                Surface(
                        modifier = Modifier.fillMaxSize().padding(innerPadding),
                        color = MaterialTheme.colorScheme.background
                ) {
                    // Receives the controller the bottom bar also uses and the instances created
                    // above, so state kept in those view models is the same object whichever route
                    // is shown and carries across route changes.
                    SetupNavGraph(
                            navController = navController,
                            sharedViewModel = sharedViewModel,
                            homeViewModel = homeViewModel,
                            sellerViewModel = sellersViewModel,
                            ordersViewModel = ordersViewModel,
                            modalityViewModel = modalityViewModel,
                            trackingViewModel = trackingViewModel,
                            orderTackingViewModel = orderTackingViewModel,
                    )
                }
            }
    )
}
