/*
 * Builds the app's Compose navigation graph, mapping each string route to a screen and wiring in
 * view models that the caller creates. The same view model instances are passed to several
 * destinations, so state set on one screen, such as the selected seller in the shared view model,
 * is visible on the next. Screens that get the controller move between these routes themselves, so
 * the route strings they navigate to must match the ones declared here.
 */
package com.dalretor.appsupervisor.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.dalretor.appsupervisor.ui.screens.home.templates.HomeScreen
import com.dalretor.appsupervisor.ui.screens.home.templates.SalesDetailScreen
import com.dalretor.appsupervisor.ui.screens.home.templates.SalesSupplierDetailScreen
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.CustomerSelectionScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.GeneralDataScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.ItemsSelectionScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.OrderPreviewScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.templates.OrdersScreen
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.templates.SellersScreen
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel
import com.dalretor.appsupervisor.ui.screens.tracking.templates.TrackingScreen
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModel

/**
 * View models arrive as parameters rather than being created per destination, so every screen that
 * uses one works on a single shared instance.
 */
@Composable
fun SetupNavGraph(
    navController: NavHostController,
    sharedViewModel: SharedViewModel,
    homeViewModel: HomeViewModel,
    sellerViewModel: SellersViewModel,
    ordersViewModel: OrdersViewModel,
    modalityViewModel: ModalityViewModel,
    trackingViewModel: TrackingViewModel,
    orderTackingViewModel: OrderTackingViewModel
) {
    // "home" is the first screen shown and sits at the bottom of the back stack.
    NavHost(navController = navController, startDestination = "home") {
        composable("home") {
            HomeScreen(homeViewModel, modalityViewModel, navController)
        }

        composable("sales_detail") {
            SalesDetailScreen(homeViewModel, navController)
        }

        // This reuses the sales detail screen and adds the seller held by the shared view model;
        // observeAsState makes the destination recompose when selectedSeller changes, and the
        // value is null until it emits.
        composable("sales_detail_seller") {
            SalesDetailScreen(homeViewModel, navController, sharedViewModel.selectedSeller.observeAsState().value)
        }

        composable("sales_supplier_detail") {
            SalesSupplierDetailScreen(homeViewModel, navController)
        }

        composable("sellers") {
            SellersScreen(sellerViewModel, sharedViewModel, navController)
        }

        composable("orders") {
            OrdersScreen(ordersViewModel)
        }

        // Untyped path arguments are read as strings; for "tracking/12/45", mesaCode is "12" and
        // codigoVendedor is "45", which the screen receives in the reverse of their path order.
        composable("tracking/{mesaCode}/{codigoVendedor}") { backStackEntry ->
            TrackingScreen(
                trackingViewModel,
                backStackEntry.arguments?.getString("codigoVendedor"),
                backStackEntry.arguments?.getString("mesaCode")
            )
        }


        composable("generalData") {
            GeneralDataScreen(orderTackingViewModel, sharedViewModel, navController)
        }

        // showAdded is an optional query argument, so "itemsSelection" yields false and
        // "itemsSelection?showAdded=true" yields true; the ?: false fallback also covers a null
        // arguments bundle.
        composable(
            route = "itemsSelection?showAdded={showAdded}",
            arguments = listOf(
                navArgument("showAdded") {
                    type = NavType.BoolType
                    defaultValue = false
                }
            )
        ) { backStackEntry ->
            ItemsSelectionScreen(
                sharedViewModel,
                orderTackingViewModel,
                navController,
                backStackEntry.arguments?.getBoolean("showAdded") ?: false
            )

        }

        // General data, item selection, preview and customer selection all share
        // orderTackingViewModel and sharedViewModel, so the order being built persists while
        // moving among them.
        composable("orderPreview") {
            OrderPreviewScreen(orderTackingViewModel, sharedViewModel, navController)
        }

        composable("customer_selection_screen") {
            CustomerSelectionScreen(sharedViewModel, orderTackingViewModel, navController)
        }

    }
}
