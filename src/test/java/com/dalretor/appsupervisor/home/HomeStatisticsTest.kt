/*
 * Drives the launcher activity against the stub back end and checks that the home screen shows the
 * figures the repositories fetch directly. Each test starts a fresh stub, signs in as JPEREZ
 * before any activity starts, and stops the stub afterwards. The failure test stops it early
 * instead. Replies are delivered on the Robolectric main looper, so waits idle that looper in a
 * loop rather than only waiting for Compose.
 */
package com.dalretor.appsupervisor.home

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.request.EstadisticaVentaRequest
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.SaleRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.activities.HomeActivity
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.HomeViewModel
import com.dalretor.appsupervisor.ui.screens.home.viewmodels.ModalityViewModel
import com.dalretor.appsupervisor.utils.AppUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendStub

/**
 * Home statistics and sales detail, from the launcher signed in as the seeded supervisor jperez.
 * The expected figures are asked of the stand-in directly through the repositories, since its
 * sales depend on today's date.
 */
@RunWith(RobolectricTestRunner::class)
class HomeStatisticsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub
    private lateinit var sales: SaleRepository
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        backend = TestBackend.start()
        // Signing in before launch gives HomeActivity a session, so it stays on the home screen
        // instead of handing over to sign-in.
        TestBackend.signIn(app, "JPEREZ", "NORTE2024").getOrThrow()
        // A separate repository over its own Retrofit with the same session, used only to compute
        // expected values.
        sales = SaleRepository(RetrofitInstance.provideSaleApi(RetrofitInstance.createRetrofit(SessionManager(app))))
    }

    @After
    fun tearDown() = backend.stop()

    /** The supervisor's whole scope (SUP01: E01, S01, tables M01 and M02). */
    private fun request(periodo: String?) = EstadisticaVentaRequest(null, "E01", "S01", "M01,M02", "C01,C02", periodo, "D01")

    /** Replies resume on the main looper, which only idling runs. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        // Idling the main looper lets queued replies run. The condition is then checked after
        // Compose settles, for up to 15 s in all.
        shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle(); condition()
    }

    private fun waitForText(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeShowsTheTotalsTheStandInComputes() {
        val venta = runBlocking { sales.fetchSaleStatistics(request(null)) }.getOrThrow().venta
        val pedidos = runBlocking {
            OrderRepository(RetrofitInstance.provideOrderApi(RetrofitInstance.createRetrofit(SessionManager(app)))).fetchOrderStatistics("JPEREZ")
        }.getOrThrow()
        ActivityScenario.launch(HomeActivity::class.java)

        // The sales total appearing marks that home has loaded. The two order lines are then
        // expected at once in "count / amount" form.
        waitForText(AppUtils.formatToPeruvianSoles(venta))
        compose.onNodeWithText(
            "${pedidos.cantidadPedidosAprobados} / ${AppUtils.formatToPeruvianSoles(pedidos.montoTotalPedidosAprobados)}"
        ).assertExists()
        compose.onNodeWithText(
            "${pedidos.cantidadPedidosIngresados} / ${AppUtils.formatToPeruvianSoles(pedidos.montoTotalPedidosIngresados)}"
        ).assertExists()
    }

    @Test
    fun salesCardOpensTheDetailWhosePeriodTheSupplierDetailFollows() {
        val periods = runBlocking { sales.fetchPeriods() }.getOrThrow()
        // The quota for each of the first two periods lets the test tell which period the detail
        // screen shows. At least two periods are needed.
        val cuota = periods.take(2).associateWith { runBlocking { sales.fetchSaleStatisticsDetail(request(it)) }.getOrThrow().cuota }
        val bySupplier = runBlocking { sales.fetchSaleStatisticsBySupplier(request(periods[0])) }.getOrThrow()
        val venta = runBlocking { sales.fetchSaleStatistics(request(null)) }.getOrThrow().venta
        ActivityScenario.launch(HomeActivity::class.java)
        waitForText(AppUtils.formatToPeruvianSoles(venta))
        // Tapping the sales total opens the sales detail.
        compose.onNodeWithText(AppUtils.formatToPeruvianSoles(venta)).performClick()

        // The second period is preselected.
        waitForText(AppUtils.formatToPeruvianSoles(cuota.getValue(periods[1])))
        // The first click targets the shown period and the second the other period's entry. After
        // that, the quota for periods[0] must appear.
        compose.onNodeWithText(periods[1]).performClick()
        compose.onNodeWithText(periods[0]).performClick()
        waitForText(AppUtils.formatToPeruvianSoles(cuota.getValue(periods[0])))

        compose.onNodeWithText("Detalle por proveedor").performClick()
        waitForText("Tu linealidad del día es:")
        // toInt truncates, so a linealidad of 87.9 is expected as "87%".
        compose.onNodeWithText("${bySupplier.linealidad.toInt()}%").assertExists()
        bySupplier.detalleEstadisticaVentaProveedores.forEach {
            compose.onNodeWithText(it.descripcionProveedorCategoria).assertExists()
            // Each supplier's amount is matched without the S/. prefix, next to its name.
            compose.onNode(hasText(AppUtils.formatToPeruvianSolesWithoutSymbol(it.venta))).assertExists()
        }
    }

    @Test
    fun aFailedLoadShowsItsMessage() {
        // Stopping the stub before launch makes both home loads fail.
        backend.stop()
        val home = ActivityScenario.launch(HomeActivity::class.java)
        lateinit var viewModel: HomeViewModel
        home.onActivity { viewModel = ViewModelProvider(it)[HomeViewModel::class.java] }

        waitFor { viewModel.salesStats.value is UiState.Error && viewModel.orderStats.value is UiState.Error }
        // The sales error text must appear exactly twice, meaning the order card shows the same
        // message.
        compose.onAllNodesWithText((viewModel.salesStats.value as UiState.Error).message).assertCountEquals(2)
    }

    @Test
    fun refreshingEndsOnceBothViewModelsHaveReloaded() {
        val home = ActivityScenario.launch(HomeActivity::class.java)
        lateinit var stats: HomeViewModel
        lateinit var process: ModalityViewModel
        home.onActivity {
            stats = ViewModelProvider(it)[HomeViewModel::class.java]
            process = ViewModelProvider(it)[ModalityViewModel::class.java]
            // What the home screen's pull to refresh runs.
            it.lifecycleScope.launch { stats.refreshStatistics("JPEREZ") }
            it.lifecycleScope.launch { process.refreshModalities() }
        }
        assertTrue(stats.isRefreshing.value && process.isRefreshing.value)

        // Both refresh flags must drop back to false, and only then are both statistics expected
        // to be Success.
        waitFor { !stats.isRefreshing.value && !process.isRefreshing.value }
        assertTrue(stats.salesStats.value is UiState.Success && stats.orderStats.value is UiState.Success)
    }
}
