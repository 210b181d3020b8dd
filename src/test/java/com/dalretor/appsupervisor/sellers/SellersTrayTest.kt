/*
 * Exercises the sellers tray screen under Robolectric, with a backend stub started and a
 * supervisor signed in before each test. setUp builds the view model over repositories whose
 * Retrofit is wrapped by the shared gate, so a test can hold back chosen replies and release them
 * later. The screen sits in a NavHost whose other routes are only placeholder texts. Each test
 * first picks a table through chooseMesaNorte1, then checks both the semantics tree and the view
 * model's state.
 */
package com.dalretor.appsupervisor.sellers

import android.content.Context
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.Gate
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.data.repository.SupervisorRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.ui.screens.sellers.templates.SellersScreen
import com.dalretor.appsupervisor.ui.screens.sellers.viewmodels.SellersViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendStub

@RunWith(RobolectricTestRunner::class)
class SellersTrayTest {
    /**
     * Not annotated as a rule itself: JUnit only applies host, the rule ComposeHost.around builds
     * from it.
     */
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)

    private lateinit var backend: BackendStub
    private lateinit var viewModel: SellersViewModel
    private val shared = SharedViewModel()
    private lateinit var nav: NavHostController
    private val gate = Gate()

    @Before
    fun setUp() {
        backend = TestBackend.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // getOrThrow makes a failed sign-in fail setup at once instead of surfacing later as a
        // timeout.
        TestBackend.signIn(context, "jperez", "NORTE2024").getOrThrow()
        val session = SessionManager(context)
        // Every call the view model makes goes through this gated Retrofit, which is what lets
        // gate hold tray replies.
        val retrofit = TestBackend.gated(RetrofitInstance.createRetrofit(session), gate)
        viewModel = SellersViewModel(
            SellerRepository(RetrofitInstance.provideSellerApi(retrofit)),
            SupervisorRepository(RetrofitInstance.provideSupervisorApi(retrofit)),
            session
        )
        compose.setContent {
            // nav is set only once composition runs, so reading it earlier throws for the
            // lateinit.
            nav = rememberNavController()
            NavHost(nav, startDestination = "sellers") {
                composable("sellers") { SellersScreen(viewModel, shared, nav) }
                // Placeholders for the screens SellersScreen navigates to; their route strings
                // must match its own, since navigating to a route missing from the graph throws.
                composable("sales_detail_seller") { Text("detalle de ventas") }
                composable("generalData") { Text("toma de pedido") }
                composable("tracking/{mesaCode}/{codigoVendedor}") { Text("recorrido") }
            }
        }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Polls for up to 10 seconds; waitUntil throws on timeout, which fails the test.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun chooseMesaNorte1() {
        // Idling on each poll runs the main-thread work the replies posted, so the state can
        // change between checks.
        compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); viewModel.mesasState.value is UiState.Success }
        compose.onNodeWithText("Mesa").performClick()
        // Limited to the popup so the menu entry is clicked rather than another node with the same
        // text.
        compose.onNode(hasText("MESA NORTE 1 - BODEGAS") and hasAnyAncestor(isPopup())).performClick()
        waitFor("Carlos Flores Ramos")
    }

    /** Rows the view model holds, read after the main looper has run what the network posted. */
    private fun sellersShown(): Int? {
        compose.waitForIdle()
        // Null until the state is Success, so a count comparison stays false and waitUntil keeps
        // polling.
        return (viewModel.sellersState.value as? UiState.Success)?.data?.size
    }

    @Test
    fun sellersOfTheChosenTableAreListedAndSearchNarrowsThem() {
        chooseMesaNorte1()
        compose.onNodeWithText("V101 · MESA NORTE 1 - BODEGAS", substring = true).assertExists()
        // 10 rows is the first page; the next test expects 12 once the second page arrives.
        assertEquals(10, sellersShown())

        // The lower-case query is expected to match a capitalised name, leaving one row.
        compose.onNode(hasSetTextAction()).performTextInput("chavez")
        compose.waitUntil(timeoutMillis = 10_000) { sellersShown() == 1 }
        compose.onNodeWithText("Rosa Chavez Vargas").assertExists()
        compose.onNodeWithText("Carlos Flores Ramos").assertDoesNotExist()
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        chooseMesaNorte1()
        // Index 9 is the tenth and last row of the first page; reaching it should request the next
        // page.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        compose.waitUntil(timeoutMillis = 10_000) { sellersShown() == 12 }
        // performScrollToNode fails when no child matches, so this checks that the named row is
        // now in the list.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Fernando Medina Cruz"))
    }

    @Test
    fun aNextPageArrivingAfterANewSearchIsDropped() {
        // Only tray requests carrying pagina=1 are held, which is the request that scrolling
        // sends.
        gate.holding = { "vendedores/bandeja" in it && "pagina=1" in it }
        chooseMesaNorte1()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); gate.held.get() == 1 }

        compose.onNode(hasSetTextAction()).performTextInput("chavez")
        compose.waitUntil(timeoutMillis = 10_000) { sellersShown() == 1 }
        // The held page is released only after the search result is shown, so it arrives late.
        // Idling the main looper then handles it before the check, which expects the list to stay
        // V103 alone.
        gate.land()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("V103"), (viewModel.sellersState.value as UiState.Success).data.map { it.codigoVendedor })
        compose.onNodeWithText("Rosa Chavez Vargas").assertExists()
    }

    @Test
    fun blockingASellerShowsTheToastAndTheSellerAsBlocked() {
        chooseMesaNorte1()
        compose.onNodeWithText("Carlos Flores Ramos").performClick()
        compose.onNodeWithText("Bloquear acceso a Socios").performClick()
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.waitForIdle()
            ShadowToast.getTextOfLatestToast() == "Se bloqueó el acceso del vendedor CARLOS FLORES RAMOS"
        }
        compose.waitUntil(timeoutMillis = 10_000) {
            // Both texts must sit on one node of the merged tree, so the same row shows the name
            // and the blocked mark.
            compose.onAllNodes(hasText("Carlos Flores Ramos") and hasText("Bloqueado", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun eachMenuEntryOpensItsScreenWithThatSeller() {
        chooseMesaNorte1()
        val entries = listOf(
            "Ver información de ventas" to "detalle de ventas",
            "Ver Recorrido" to "recorrido",
            "Digitar Pedidos" to "toma de pedido"
        )
        for ((entry, screen) in entries) {
            compose.onNodeWithText("Luis Mendoza Torres").performClick()
            compose.onNodeWithText(entry).performClick()
            waitFor(screen)
            val current = nav.currentBackStackEntry!!
            // The tracking route gets the table and seller codes as path arguments; the other two
            // screens read the seller from the shared view model instead.
            when (screen) {
                "recorrido" -> {
                    assertEquals("M01", current.arguments?.getString("mesaCode"))
                    assertEquals("V102", current.arguments?.getString("codigoVendedor"))
                }
                else -> assertEquals("V102", shared.selectedSeller.value?.codigoVendedor)
            }
            // Navigation changes run on the UI thread; waiting for the row again makes sure the
            // tray is back before the next entry.
            compose.runOnUiThread { nav.popBackStack() }
            waitFor("Luis Mendoza Torres")
        }
    }
}
