/*
 * Drives app start-up through real activities under Robolectric, with a backend stub started for
 * each test. Sign-in goes either through the form or through TestBackend.signIn. Robolectric only
 * records the intents the activities start, so the tests check them with nextStarted and launch
 * the recorded home intent themselves where they need that screen. The tests also check the
 * session state that SessionManager reports.
 */
package com.dalretor.appsupervisor.start

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.TestBackend
import com.dalretor.appsupervisor.session.SessionManager
import com.dalretor.appsupervisor.ui.activities.HomeActivity
import com.dalretor.appsupervisor.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendStub

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = TestBackend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.waitForIdle()
        compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Removes and returns the next intent recorded as started, or null when none was.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun signInThroughForm(user: String, password: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Usuario").performTextInput(user)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Iniciar Sesión").performClick()
    }

    @Test
    fun launcherWithoutSessionGoesToSignIn() {
        ActivityScenario.launch(HomeActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun signInWithSeededUserOpensHomeWithSupervisorName() {
        // Lower-case credentials here, while the other tests use upper case, so together they
        // expect sign-in to accept either case.
        signInThroughForm("jperez", "norte2024")
        // peekNextStartedActivity leaves the intent in place, so nextStarted below can still take
        // it.
        compose.waitUntil(15_000) { compose.waitForIdle(); shadowOf(app).peekNextStartedActivity() != null }
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        ActivityScenario.launch<HomeActivity>(home)
        waitForText("JUAN CARLOS PEREZ QUISPE")
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsMessageAndStays() {
        // The empty password is tried first; the second attempt types a wrong one into the same
        // field.
        signInThroughForm("jperez", "")
        waitForText("Ingrese usuario y contraseña")
        compose.onNodeWithText("Contraseña").performTextInput("otra")
        compose.onNodeWithText("Iniciar Sesión").performClick()
        waitForText("Usuario o contraseña incorrectos")
        assertTrue(SessionManager(app).isTokenExpired())
        // Neither attempt may have started any activity.
        assertEquals(null, nextStarted())
    }

    @Test
    fun signOutFromUserMenuClearsSessionAndReturnsToSignIn() {
        // The result is not checked here; a failed sign-in would only show as the wait below
        // timing out.
        TestBackend.signIn(app, "JPEREZ", "NORTE2024")
        ActivityScenario.launch(HomeActivity::class.java)
        waitForText("JUAN CARLOS PEREZ QUISPE")
        compose.onNodeWithContentDescription("Menú").performClick()
        compose.onNodeWithText("Permiso de Ubicación").assertExists()
        compose.onNodeWithText("Cerrar sesión").performClick()
        assertTrue(SessionManager(app).isTokenExpired())
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun bottomBarReachesSellersAndOrders() {
        TestBackend.signIn(app, "JPEREZ", "NORTE2024")
        ActivityScenario.launch(HomeActivity::class.java)
        waitForText("JUAN CARLOS PEREZ QUISPE")
        compose.onNodeWithText("Vendedores").performClick()
        // Substring matching, so any node containing this text is enough.
        waitForText("Mesa")
        compose.onNodeWithText("Pedidos").performClick()
        waitForText("Estado")
    }
}
