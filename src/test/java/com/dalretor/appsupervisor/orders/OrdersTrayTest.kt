/*
 * Drives the orders tray screen under Robolectric against a stub back end that setUp starts and
 * tearDown stops. setUp signs in, wraps the Retrofit client with TestBackend.gated around a shared
 * Gate, builds OrdersViewModel on an OrderRepository, and shows OrdersScreen. Each test acts on
 * the UI, then polls the view model's ordersState until the expected list, toast or state appears.
 * Network replies are posted to the main looper, so the helpers idle Compose before each read.
 */
package com.dalretor.appsupervisor.orders

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ComposeHost
import com.dalretor.appsupervisor.Gate
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.common.UiState
import com.dalretor.appsupervisor.data.model.supervisor.Pedido
import com.dalretor.appsupervisor.data.network.RetrofitInstance
import com.dalretor.appsupervisor.data.repository.OrderRepository
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.screens.orders.templates.OrdersScreen
import com.dalretor.appsupervisor.ui.screens.orders.viewmodels.OrdersViewModel
import com.dalretor.appsupervisor.utils.AppUtils
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendStub

@RunWith(RobolectricTestRunner::class)
class OrdersTrayTest {
    val compose = createComposeRule()
    @get:Rule val host = ComposeHost.around(compose)

    private lateinit var backend: BackendStub
    private lateinit var viewModel: OrdersViewModel
    /**
     * Shared with the gated Retrofit client, so a test can set failing to a predicate that makes
     * the matching requests fail.
     */
    private val gate = Gate()

    @Before
    fun setUp() {
        backend = TestBackend.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // getOrThrow stops setUp if sign-in fails, so no test runs without a session.
        TestBackend.signIn(context, "jperez", "NORTE2024").getOrThrow()
        val session = SessionManager(context)
        val retrofit = TestBackend.gated(RetrofitInstance.createRetrofit(session), gate)
        viewModel = OrdersViewModel(OrderRepository(RetrofitInstance.provideOrderApi(retrofit)), session)
        compose.setContent { OrdersScreen(viewModel) }
    }

    @After
    fun tearDown() = backend.stop()

    /** The orders the view model holds, read after the main looper has run what the network posted. */
    private fun orders(): List<Pedido>? {
        compose.waitForIdle()
        // Null while the state is loading or an error, which keeps waitForOrders polling instead
        // of failing on the first read.
        return (viewModel.ordersState.value as? UiState.Success)?.data
    }

    /**
     * Polls for up to 10 s until the list holds exactly count orders, for example 10 for the first
     * page.
     */
    private fun waitForOrders(count: Int) = compose.waitUntil(timeoutMillis = 10_000) { orders()?.size == count }

    private fun waitForToast(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.waitForIdle()
        // Only the most recent toast is checked, so an earlier toast with the same text cannot
        // satisfy a later wait.
        ShadowToast.getTextOfLatestToast()?.contains(text) == true
    }

    /** The order's card, scrolled into view (the options sheet also shows the number, but not as a card). */
    private fun card(numero: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(numero)).let {
        // The scroll ensures the lazy list has composed the card, and hasClickAction keeps the
        // match off any other node showing the same number.
        compose.onNode(hasText(numero) and hasClickAction())
    }

    // Today the supervisor's tables hold 11 orders: 10 on the first page.
    @Test
    fun ordersOfADateAndStateAreListedWithTheirTotals() {
        waitForOrders(10)
        compose.onNodeWithText("Estado").performClick()
        // The popup ancestor selects the dropdown entry rather than other "Ingresado" text on the
        // screen.
        compose.onNode(hasText("Ingresado") and hasAnyAncestor(isPopup())).performClick()
        waitForOrders(4)

        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // The date field shows today's date as dd-MM-yyyy, and clicking it opens a
        // DatePickerDialog.
        compose.onNodeWithText(String.format("%1\$td-%1\$tm-%1\$tY", Calendar.getInstance())).performClick()
        // Dialog calls run on the UI thread; updateDate followed by the positive button stands for
        // a user picking yesterday.
        compose.runOnUiThread {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
                onClick(this, DialogInterface.BUTTON_POSITIVE)
            }
        }
        waitForOrders(1)
        val order = orders()!!.single()
        assertEquals("1000118", order.numeroPedido)
        // Both texts must sit on the same node, so this checks that the total is shown on the card
        // of that order.
        compose.onNode(hasText("1000118") and hasText("Total: " + AppUtils.formatToPeruvianSoles(order.totalPedido)))
            .assertExists()
    }

    @Test
    fun scrollingLoadsTheNextPageAndSearchNarrowsTheList() {
        waitForOrders(10)
        // Index 9 is the last item of the first page, and reaching it makes the screen request the
        // next page, taking the list from 10 to 11.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        waitForOrders(11)
        card("1000129").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("chavez")
        // The IME action submits the typed text as a search.
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForOrders(1)
        compose.onNodeWithText("1000125").assertExists()
    }

    @Test
    fun aSearchAfterAFailedOneStillRuns() {
        waitForOrders(10)
        // From here every request through the gate fails, so the state change ends in
        // UiState.Error.
        gate.failing = { true }
        compose.onNodeWithText("Estado").performClick()
        compose.onNode(hasText("Ingresado") and hasAnyAncestor(isPopup())).performClick()
        compose.waitUntil(timeoutMillis = 10_000) { compose.waitForIdle(); viewModel.ordersState.value is UiState.Error }

        gate.failing = { false }
        // The filter now shows the chosen state, so the same text reopens the menu; choosing the
        // same state again must still reload despite the earlier failure.
        compose.onNodeWithText("Ingresado").performClick()
        compose.onNode(hasText("Ingresado") and hasAnyAncestor(isPopup())).performClick()
        waitForOrders(4)
    }

    @Test
    fun expandingAnOrderShowsItsLines() {
        waitForOrders(10)
        card("1000122").performClick()
        compose.waitUntil(timeoutMillis = 10_000) {
            // onAllNodes returns an empty list instead of throwing while the order's lines are not
            // yet shown.
            compose.onAllNodes(hasText("10 x MANTEQUILLA CON SAL 200G")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun cancellingAfterConfirmingShowsTheToastAndTheNewState() {
        waitForOrders(10)
        // A long click opens the order's options sheet, which holds "Anular Pedido".
        card("1000123").performTouchInput { longClick() }
        compose.onNodeWithText("Anular Pedido").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        waitForToast("El pedido N° 1000123 fue anulado correctamente")
        compose.waitUntil(timeoutMillis = 10_000) {
            // The toast alone does not prove the list was refreshed, so the test also waits for
            // the order's state code to become "A".
            orders()?.find { it.numeroPedido == "1000123" }?.estadoPedido == "A"
        }
        card("1000123").assert(hasText("Anulado"))
    }

    @Test
    fun cancellingAnApprovedOrderShowsTheRefusal() {
        waitForOrders(10)
        card("1000122").performTouchInput { longClick() }
        compose.onNodeWithText("Anular Pedido").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        // The back end refuses to cancel an approved order, and the card must keep its "Aprobado"
        // label.
        waitForToast("no puede ser anulado porque se encuentra en estado Aprobado")
        card("1000122").assert(hasText("Aprobado"))
    }
}
