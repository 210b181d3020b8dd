package com.dalretor.appsupervisor

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalretor.appsupervisor.ui.activities.HomeActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command (README): starts the back-end stand-in, runs the launcher activity in its host
 * (Robolectric) against it, prints the text that the screen shows and, where Robolectric's native
 * graphics run (x86-64), saves a PNG of it as target/start-screen.png. Not part of the test suite.
 */
@RunWith(StartApp.Host::class)
class StartApp {

    /** Robolectric, with native graphics where its native runtime exists. */
    class Host(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            val nativeGraphics = System.getProperty("os.arch") in setOf("amd64", "x86_64")

            init {
                if (nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = TestBackend.start()
        try {
            ActivityScenario.launch(HomeActivity::class.java)
            // With no session the launcher hands over to the sign-in; follow what it started.
            val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            val scenario = ActivityScenario.launch<android.app.Activity>(next)
            compose.waitForIdle()
            val texts = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            scenario.onActivity { activity ->
                println("Pantalla: ${activity.javaClass.simpleName}")
                texts.forEach { println("  $it") }
                if (Host.nativeGraphics) {
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/start-screen.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Captura: ${file.absolutePath}")
                }
            }
        } finally {
            backend.stop()
        }
    }
}
