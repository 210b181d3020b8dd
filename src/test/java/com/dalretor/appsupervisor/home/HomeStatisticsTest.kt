package com.dalretor.appsupervisor.home

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.request.EstadisticaVentaRequest
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.screens.home.sections.PresaleSection
import com.dalretor.appsupervisor.ui.screens.home.sections.SalesSection
import com.dalretor.appsupervisor.ui.screens.home.templates.SalesDetailScreen
import com.dalretor.appsupervisor.ui.screens.home.templates.SalesSupplierDetailScreen
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModelFactory
import com.dalretor.appsupervisor.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendStub

/**
 * Home statistics and sales detail against the back-end stand-in, signed in as the seeded supervisor
 * jperez. The expected figures are asked of the stand-in directly through the repositories, since
 * its sales depend on today's date.
 */
@RunWith(RobolectricTestRunner::class)
class HomeStatisticsTest {
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)

    private lateinit var backend: BackendStub
    private lateinit var sales: SaleRepository
    private lateinit var orders: OrderRepository
    private lateinit var viewModel: HomeViewModel

    @Before
    fun setUp() {
        backend = TestBackend.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        TestBackend.signIn(context, "jperez", "NORTE2024").getOrThrow()
        val session = SessionManager(context)
        val retrofit = RetrofitInstance.createRetrofit(session)
        sales = SaleRepository(RetrofitInstance.provideSaleApi(retrofit))
        orders = OrderRepository(RetrofitInstance.provideOrderApi(retrofit))
        viewModel = HomeViewModelFactory(session, orders, sales, SupervisorRepository(RetrofitInstance.provideSupervisorApi(retrofit)))
            .create(HomeViewModel::class.java)
    }

    @After
    fun tearDown() = backend.stop()

    /** The supervisor's whole scope (SUP01: E01, S01, tables M01 and M02). */
    private fun request(periodo: String?) = EstadisticaVentaRequest(null, "E01", "S01", "M01,M02", "C01,C02", periodo, "D01")

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun showHomeSections() = compose.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = "home") {
            composable("home") {
                androidx.compose.foundation.layout.Column {
                    SalesSection(viewModel.salesStats.collectAsState().value, navController)
                    PresaleSection(viewModel.orderStats.collectAsState().value)
                }
            }
        }
    }

    @Test
    fun homeSectionsShowTheTotalsTheStandInComputes() {
        val venta = runBlocking { sales.fetchSaleStatistics(request(null)) }.getOrThrow().venta
        val pedidos = runBlocking { orders.fetchOrderStatistics("jperez") }.getOrThrow()
        viewModel.fetchSaleStatistics("jperez")
        viewModel.fetchOrderStatistics("jperez")
        showHomeSections()

        waitForText(AppUtils.formatToPeruvianSoles(venta))
        compose.onNodeWithText(
            "${pedidos.cantidadPedidosAprobados} / ${AppUtils.formatToPeruvianSoles(pedidos.montoTotalPedidosAprobados)}"
        ).assertExists()
        compose.onNodeWithText(
            "${pedidos.cantidadPedidosIngresados} / ${AppUtils.formatToPeruvianSoles(pedidos.montoTotalPedidosIngresados)}"
        ).assertExists()
    }

    @Test
    fun aFailedLoadShowsItsMessage() {
        backend.stop()
        viewModel.fetchSaleStatistics("jperez")
        viewModel.fetchOrderStatistics("jperez")
        showHomeSections()

        compose.waitUntil(timeoutMillis = 10_000) { viewModel.salesStats.value is UiState.Error && viewModel.orderStats.value is UiState.Error }
        val message = (viewModel.salesStats.value as UiState.Error).message
        compose.onAllNodesWithText(message).assertCountEquals(2)
    }

    @Test
    fun changingThePeriodShowsThatPeriodsFigures() {
        val periods = runBlocking { sales.fetchPeriods() }.getOrThrow()
        val cuota = periods.associateWith { runBlocking { sales.fetchSaleStatisticsDetail(request(it)) }.getOrThrow().cuota }
        compose.setContent { SalesDetailScreen(viewModel, rememberNavController()) }

        // The second period is preselected.
        waitForText(AppUtils.formatToPeruvianSoles(cuota.getValue(periods[1])))
        compose.onNodeWithText(periods[1]).performClick()
        compose.onNodeWithText(periods[0]).performClick()
        waitForText(AppUtils.formatToPeruvianSoles(cuota.getValue(periods[0])))
    }

    @Test
    fun supplierDetailListsTheSuppliersWithTheirFigures() {
        val periods = runBlocking { sales.fetchPeriods() }.getOrThrow()
        val bySupplier = runBlocking { sales.fetchSaleStatisticsBySupplier(request(periods[1])) }.getOrThrow()
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "sales_detail") {
                composable("sales_detail") { SalesDetailScreen(viewModel, navController) }
                composable("sales_supplier_detail") { SalesSupplierDetailScreen(viewModel, navController) }
            }
        }

        waitForText("Detalle por proveedor")
        compose.onNodeWithText("Detalle por proveedor").performClick()
        waitForText("Tu linealidad del día es:")
        compose.onNodeWithText("${bySupplier.linealidad.toInt()}%").assertExists()
        bySupplier.detalleEstadisticaVentaProveedores.forEach {
            compose.onNodeWithText(it.descripcionProveedorCategoria).assertExists()
            compose.onNode(hasText(AppUtils.formatToPeruvianSolesWithoutSymbol(it.venta))).assertExists()
        }
    }
}
