package com.algorithm.hearmoon.presentation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start through the manifest's App and the launcher activity, as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun start(fromService: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        if (fromService != null) intent.putExtra("from_service", fromService)
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        // The splash holds for three seconds on a first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
        return scenario
    }

    /** The texts of every window the app shows (screens and dialogs). */
    private fun texts(): List<String> =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }

    private fun shows(text: String) = assertTrue("$text in ${texts()}", text in texts())

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    @Test
    fun theFirstRunShowsOnboardingAndLaterStartsThePaywall() {
        start().use {
            shows("Hear the world again")
            tap("Skip")
            shows("Unlock all features")
            // Leaving the paywall on the first start opens the hearing aid, which ends the first run.
            tap("Limited version")
            shows("START HEARING AID")
        }
        start().use {
            shows("Unlock all features")
            assertTrue("Hear the world again" !in texts())
        }
        // The notifications open their own screens.
        start("key_intent_profile").use { shows("START HEARING AID") }
        start("key_intent_dictaphone").use { shows("REC") }
    }

    /** Taps the bottom bar's circle [index] (0 left, 1 middle, 2 right) where BottomNavigation draws it. */
    private fun tapBar(scenario: ActivityScenario<MainActivity>, index: Int) {
        // The bar records its circles while drawing; the host draws a frame only when asked.
        scenario.onActivity { val view = it.window.decorView
            view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))) }
        compose.onRoot().performTouchInput {
            val pad = 8.dp.toPx()
            val d = (width - 2 * pad) / 3.3f
            val top = height - pad - (width - 2 * pad) * (1 / 3.3f + 0.0625f)
            val sideY = top + 16.dp.toPx() + d / 2
            click(listOf(Offset(pad + d / 2, sideY), Offset(width / 2f, top + d / 2), Offset(width - pad - d / 2, sideY))[index])
        }
        compose.waitForIdle()
    }

    @Test
    fun theBottomBarSwitchesBetweenHearingAidRecorderAndSettings() {
        // After the first run, as the hearing aid leaves it.
        context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE).edit().putBoolean("sp_first_run", false).commit()
        start("key_intent_profile").use {
            shows("START HEARING AID")
            tapBar(it, 0)
            shows("REC")
            tapBar(it, 2)
            shows("Amplification formula")
            tapBar(it, 1)
            shows("START HEARING AID")
        }
    }
}
