package com.dalretor.appsupervisor

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule() hosts its content in ComponentActivity, which only a merged library manifest
 * would declare: this registers it with Robolectric's package manager before the rule starts it.
 * Usage: `val compose = createComposeRule(); @get:Rule val host = ComposeHost.around(compose)`.
 */
object ComposeHost {
    fun around(compose: ComposeContentTestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }).around(compose)
}
