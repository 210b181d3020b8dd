/*
 * Exercises the tracking screen for a chosen table and seller against a backend stub, with a
 * supervisor signed in and the fine location permission granted. open wires the tracking view
 * model over two Retrofit clients that share one gate. This lets tests hold replies for one seller
 * or fail tracking calls while switching sellers. The tests read both the screen's texts and the
 * view model's lists to check that nothing from a previous seller survives.
 */
package com.dalretor.appsupervisor.tracking

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.Gate
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.data.repository.TrackingMapaRepository
import com.dalretor.appsupervisor.data.repository.TrackingRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.activities.HomeActivity
import com.dalretor.appsupervisor.ui.screens.tracking.templates.TrackingScreen
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModel
import com.dalretor.appsupervisor.ui.screens.tracking.viewmodels.TrackingViewModelFactory
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendStub

@RunWith(RobolectricTestRunner::class)
class TrackingScreenTest {
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)
    private lateinit var backend: BackendStub
    private val gate = Gate()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        backend = TestBackend.start()
        TestBackend.signIn(context, "jperez", "NORTE2024").getOrThrow()
        // Granted before each test so any code checking for the location permission finds it held.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() = backend.stop()

    private fun open(mesa: String, seller: String): TrackingViewModel {
        val session = SessionManager(context)
        val main = TestBackend.gated(RetrofitInstance.createRetrofit(session), gate)
        // Both clients go through the same gate, so its holding and failing predicates apply to
        // requests of either.
        val tracking = TestBackend.gated(RetrofitInstance.createTrackingRetrofit(session), gate)
        val viewModel = TrackingViewModelFactory(
            session,
            TrackingRepository(RetrofitInstance.provideTrackingApi(tracking)),
            SellerRepository(RetrofitInstance.provideSellerApi(main)),
            SupervisorRepository(RetrofitInstance.provideSupervisorApi(main)),
            TrackingMapaRepository(RetrofitInstance.provideTrackingMapaApi(main))
        ).create(TrackingViewModel::class.java)
        // TrackingScreen takes the seller before the table, the reverse of open's parameters.
        compose.setContent { TrackingScreen(viewModel, seller, mesa) }
        return viewModel
    }

    private fun switchToLuisMendoza() {
        waitFor("CARLOS FLORES RAMOS")
        // Taken by index because onNodeWithText fails when several nodes carry the text; the first
        // one is expected to open the seller selector.
        compose.onAllNodesWithText("CARLOS FLORES RAMOS")[0].performClick()
        compose.onNode(hasText("LUIS MENDOZA TORRES") and hasAnyAncestor(isPopup())).performClick()
    }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.waitForIdle()
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsTheSellersDayWithLocationsJoinedToTheirOrderOrReason() {
        open("M01", "V101")
        // Today's located orders and no-orders of V101, joined by their relation id.
        waitFor("Pedido: 1000121")
        // These texts can be found because the map stub draws each marker's title and snippet as
        // Text.
        waitFor("Pedido: 1000123")
        waitFor("Motivo: LOCAL CERRADO")
        waitFor("Motivo: CLIENTE CON STOCK SUFICIENTE")
        waitFor("Cliente: MINIMARKET EL SOL E.I.R.L.", substring = true)
        // Customers of the seller's routes, and the last location.
        waitFor("DISTRIBUIDORA LOS ANDES S.R.L.")
        waitFor("Última Ubicación")
        // Another seller's order and yesterday's no-order are not on the map.
        assertTrue(compose.onAllNodesWithText("Pedido: 1000132").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Motivo: ENCARGADO AUSENTE").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aSellerWithoutLocationsTodayShowsTheEmptyState() {
        open("M01", "V102")
        waitFor("Ops! Parece que el vendedor no ha iniciado su matinal")
    }

    @Test
    fun aLateReplyForThePreviousSellerDoesNotReplaceTheNewOnes() {
        gate.holding = { "/locations/" in it && "userCode=V101" in it }
        val viewModel = open("M01", "V101")
        // Opening a seller is expected to send two location requests for V101, and both are now
        // held unanswered.
        compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); gate.held.get() == 2 }

        switchToLuisMendoza()
        waitFor("Ops! Parece que el vendedor no ha iniciado su matinal")
        // The stale V101 replies arrive only after V102's empty state is shown. Both location
        // lists must stay empty and the empty state must stay up.
        gate.land()
        compose.waitForIdle()
        assertTrue(viewModel.locations.value.isEmpty() && viewModel.groupedLocations.value.isEmpty())
        waitFor("Ops! Parece que el vendedor no ha iniciado su matinal")
    }

    @Test
    fun failedListsOfTheNewSellerLeaveNoneOfThePreviousOnes() {
        val viewModel = open("M01", "V101")
        waitFor("DISTRIBUIDORA LOS ANDES S.R.L.")
        // Set only after V101 has loaded, so just the requests for the next seller fail.
        gate.failing = { "/tracking/" in it }

        switchToLuisMendoza()
        waitFor("Ops! Parece que el vendedor no ha iniciado su matinal")
        // Waiting for loading to end makes the checks below read the settled state, not one taken
        // mid-request.
        compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); !viewModel.isLoadingTracking.value }
        assertTrue(viewModel.rutas.value.isEmpty() && viewModel.customers.value.isEmpty())
        assertTrue(viewModel.orders.value.isEmpty() && viewModel.noOrders.value.isEmpty())
    }

    @Test
    fun verRecorridoFromTheSellersTrayOpensEachChosenSeller() {
        // The full app wiring, so no gate applies in this test.
        ActivityScenario.launch(HomeActivity::class.java)
        // The seller with no locations comes first, so the second pass also checks that the new
        // screen shows the chosen seller's data rather than keeping the earlier state.
        val sellers = listOf(
            "Luis Mendoza Torres" to "Ops! Parece que el vendedor no ha iniciado su matinal",
            "Carlos Flores Ramos" to "DISTRIBUIDORA LOS ANDES S.R.L."
        )
        for ((seller, shown) in sellers) {
            compose.onNodeWithText("Vendedores").performClick()
            waitFor("Carlos Flores Ramos")
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(seller))
            compose.onNodeWithText(seller).performClick()
            compose.onNodeWithText("Ver Recorrido").performClick()
            waitFor(shown)
        }
    }
}
