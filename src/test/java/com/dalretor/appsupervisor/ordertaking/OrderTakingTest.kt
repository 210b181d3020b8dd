/*
 * Drives the order-taking screens (general data, customer selection, items selection, preview)
 * inside a NavHost declared in setUp, against a stub back end. setUp looks up seller V101 through
 * SellerRepository and stores it in a SharedViewModel. Every screen shares that SharedViewModel
 * and one OrderTackingViewModel. Tests check progress through nav.currentDestination and the view
 * model's productsState. waitFor idles Robolectric's main looper on each poll, because the view
 * model's network replies resume there. A shared Gate lets a test fail or hold product-search
 * requests by matching their URL text, which makes error recovery and late pages testable.
 */
package com.dalretor.appsupervisor.ordertaking

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.Gate
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Producto
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaPedidosRequest
import com.dalretor.appsupervisor.data.model.supervisor.request.BandejaVendedoresRequest
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.data.repository.OrderTackingRepository
import com.dalretor.appsupervisor.data.repository.SellerRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.CustomerSelectionScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.GeneralDataScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.ItemsSelectionScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.templates.OrderPreviewScreen
import com.dalretor.appsupervisor.ui.screens.orderTaking.viewmodels.OrderTackingViewModel
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.SharedViewModel
import com.dalretor.appsupervisor.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.BackendStub
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Taking an order for seller V101 (CARLOS FLORES) of supervisor jperez, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class OrderTakingTest {
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)

    private lateinit var backend: BackendStub
    private lateinit var session: SessionManager
    private lateinit var viewModel: OrderTackingViewModel
    private lateinit var nav: NavHostController
    /**
     * Shared with the gated Retrofit client: failing makes matching requests error, and holding
     * parks them until land() releases them.
     */
    private val gate = Gate()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        backend = TestBackend.start()
        TestBackend.signIn(context, "jperez", "NORTE2024").getOrThrow()
        session = SessionManager(context)
        val retrofit = TestBackend.gated(RetrofitInstance.createRetrofit(session), gate)
        // Fetched synchronously so the seller exists before any screen composes; getOrThrow and
        // first() fail setUp if the search returns an error or no sellers.
        val seller = runBlocking {
            SellerRepository(RetrofitInstance.provideSellerApi(retrofit))
                .sellerTray(BandejaVendedoresRequest("jperez", "M01"), search = "V101")
        }.getOrThrow().content.first()
        viewModel = OrderTackingViewModel(OrderTackingRepository(RetrofitInstance.provideOrderTackingApi(retrofit)), session)
        val shared = SharedViewModel().apply { setSelectedSeller(seller) }
        compose.setContent {
            // nav is assigned during composition, so it is set only once setContent has composed,
            // before any test reads it.
            nav = rememberNavController()
            // The order-taking routes as the app's nav graph declares them.
            NavHost(nav, startDestination = "generalData") {
                composable("generalData") { GeneralDataScreen(viewModel, shared, nav) }
                composable("customer_selection_screen") { CustomerSelectionScreen(shared, viewModel, nav) }
                // showAdded is an optional query argument; it defaults to false, and missing
                // arguments also fall back to false.
                composable(
                    "itemsSelection?showAdded={showAdded}",
                    arguments = listOf(navArgument("showAdded") { type = NavType.BoolType; defaultValue = false })
                ) { ItemsSelectionScreen(shared, viewModel, nav, it.arguments?.getBoolean("showAdded") ?: false) }
                composable("orderPreview") { OrderPreviewScreen(viewModel, shared, nav) }
                // A plain text destination, so a test can confirm that finishing an order
                // navigates to "sellers".
                composable("sellers") { Text("Bandeja de vendedores") }
            }
        }
    }

    @After
    fun tearDown() = backend.stop()

    /** Runs the main looper's posted work (the view model's resumed network calls) while waiting. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(timeoutMillis = 10_000) {
        // Without this idle, replies posted to the main looper would never run and the condition
        // would time out.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Counting matches avoids the exception a single-node lookup throws while the text is absent.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun findCustomerByDocument(document: String, name: String) {
        // The customer document field is the only enabled text field here, which is why isEnabled
        // is part of the match.
        compose.onNode(hasSetTextAction() and isEnabled()).performTextInput(document)
        compose.onNode(hasSetTextAction() and isEnabled()).performImeAction()
        waitForText(name)
    }

    private fun pick(filter: String, option: String) {
        // performScrollTo brings lower fields such as the payment condition into view before the
        // click opens their options.
        compose.onNodeWithText(filter).performScrollTo().performClick()
        compose.onNodeWithText(option).performClick()
        compose.waitForIdle()
    }

    private fun fillGeneralDataAndGoOn() {
        findCustomerByDocument("20324584278", "MINIMARKET EL SOL E.I.R.L.")
        pick("Dirección de despacho", "Jr. Los Pinos 170, INDEPENDENCIA")
        pick("Almacén", "ALMACEN CENTRAL INDEPENDENCIA")
        pick("Condición", "CONTADO")
        compose.onNodeWithText("Siguiente").performClick()
        // The declared route includes the showAdded query template, so only its prefix is
        // compared.
        waitFor { nav.currentDestination?.route?.startsWith("itemsSelection") == true }
    }

    private fun searchProducts(query: String) {
        // The search field comes first; the product cards' quantity fields follow it.
        compose.onAllNodes(hasSetTextAction())[0].performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(query)
    }

    @Test
    fun customerIsFoundByDocumentAndPickedFromTheTraySearch() {
        findCustomerByDocument("32654951", "BODEGA DOÑA JUANA")

        // The "Buscar" icon moves to the customer selection route; picking a customer there must
        // return to generalData with that customer filled in.
        compose.onNodeWithContentDescription("Buscar").performClick()
        waitFor { nav.currentDestination?.route == "customer_selection_screen" }
        compose.onNode(hasSetTextAction()).performTextInput("MINIMARKET")
        waitForText("CL0002 - MINIMARKET EL SOL E.I.R.L.")
        compose.onNodeWithText("CL0002 - MINIMARKET EL SOL E.I.R.L.").performClick()

        waitForText("MINIMARKET EL SOL E.I.R.L.")
        assertEquals("generalData", nav.currentDestination?.route)
    }

    @Test
    fun generalDataRefusesToGoOnWhileARequiredFieldIsEmpty() {
        findCustomerByDocument("20324584278", "MINIMARKET EL SOL E.I.R.L.")
        pick("Dirección de despacho", "Jr. Los Pinos 170, INDEPENDENCIA")
        pick("Almacén", "ALMACEN CENTRAL INDEPENDENCIA")
        // No payment condition chosen.
        compose.onNodeWithText("Siguiente").performClick()

        waitForText("Por favor, completa todos los campos obligatorios.")
        assertEquals("generalData", nav.currentDestination?.route)
    }

    @Test
    fun productSearchPagesInTheRestOnScroll() {
        fillGeneralDataAndGoOn()
        searchProducts(" de")
        // The list may still show the suggested products for a frame after the search answers.
        waitFor { products().size == 10 && runCatching { compose.onNode(hasScrollAction()).performScrollToIndex(9) }.isSuccess }
        // Reaching index 9 requests the next page, which grows the list beyond 10.
        waitFor { products().size > 10 }
        // Every product of the stand-in whose code, name or supplier contains "de", each once.
        assertEquals(15, products().map { it.codigoProducto }.distinct().size)
    }

    @Test
    fun aSearchAfterAFailedOneStillRuns() {
        fillGeneralDataAndGoOn()
        // Only product-search requests fail; the rest of the flow keeps working.
        gate.failing = { "toma-pedido/productos?" in it }
        searchProducts("ARROZ")
        waitFor { viewModel.productsState.value is UiState.Error }

        gate.failing = { false }
        // Appending text changes the query, so a new search starts, and the product appears only
        // if that search runs after the failed one.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(" EXTRA")
        waitForText("ARROZ EXTRA GRANO LARGO 5KG")
    }

    @Test
    fun aNextPageArrivingAfterANewSearchIsDropped() {
        fillGeneralDataAndGoOn()
        // Requests for pagina=1 are parked until gate.land(), so the scroll's next-page reply can
        // be delivered after a new search has started.
        gate.holding = { "toma-pedido/productos?" in it && "pagina=1" in it }
        searchProducts(" de")
        waitFor { products().size == 10 && runCatching { compose.onNode(hasScrollAction()).performScrollToIndex(9) }.isSuccess }
        // Exactly one request is parked, meaning the scroll's page request is now waiting in the
        // gate.
        waitFor { gate.held.get() == 1 }

        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ARROZ")
        waitFor { products().isNotEmpty() && products().all { "ARROZ" in it.descripcionProducto } }
        // Snapshot of the new search's results, taken before the parked reply is released.
        val arroz = products()
        gate.land()
        // Idling delivers the released page; the list must still equal the snapshot, so the late
        // page was dropped instead of being appended.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(arroz, products())
    }

    /**
     * An empty list stands for any state other than Success, which keeps the size checks in
     * waitFor simple.
     */
    private fun products(): List<Producto> = (viewModel.productsState.value as? UiState.Success)?.data ?: emptyList()

    @Test
    fun orderIsPricedByTheServerSavedAndShownInTheOrdersTray() {
        fillGeneralDataAndGoOn()
        searchProducts("ARROZ")
        waitForText("ARROZ EXTRA GRANO LARGO 5KG")
        // Two taps on the first card's increase button give a quantity of 2, which the server
        // prices.
        compose.onAllNodesWithContentDescription("Increase")[0].performClick()
        compose.onAllNodesWithContentDescription("Increase")[0].performClick()
        compose.onNodeWithText("Continuar").performClick()

        // 2 x 21.50 (list LP01) plus 18 % IGV, as the stand-in prices it.
        waitForText(AppUtils.formatToPeruvianSoles(BigDecimal("50.74")))
        assertEquals("orderPreview", nav.currentDestination?.route)

        val app = context as Application
        // Grants fine location and gives the GPS provider a last known fix before the order is
        // processed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = -11.99; longitude = -77.05; time = 1 })
        // Built on an ungated client, so gate settings cannot affect this check of the tray.
        val orders = OrderRepository(RetrofitInstance.provideOrderApi(RetrofitInstance.createRetrofit(session)))
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(Date())
        // Reads today's orders in state "I" for customer CL0002, page 0 with up to 50 rows.
        fun tray() = runBlocking { orders.orderTray(BandejaPedidosRequest("jperez", today, "I"), "cliente", "CL0002", 0, 50) }
            .getOrThrow().content
        val before = tray().map { it.numeroPedido }

        compose.onNodeWithText("Procesar Pedido").performClick()
        waitForText("Pedido generado")

        // Orders absent before processing count as new, and exactly one must appear.
        val added = tray().filter { it.numeroPedido !in before }
        assertEquals(1, added.size)
        // compareTo ignores scale, so 50.74 and 50.740 count as equal.
        assertEquals(0, BigDecimal("50.74").compareTo(added[0].totalPedido))
        compose.onNodeWithText("Aceptar").performClick()
        // Accepting the confirmation dialog must lead to the sellers route.
        waitFor { nav.currentDestination?.route == "sellers" }
    }
}
