package com.algorithm.hearmoon.presentation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.navigation.compose.rememberNavController
import app.theme.AppColors
import app.ui.common.BottomNavigation
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertTrue
import host.screenTexts
import host.tapBottomBar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    private fun texts() = compose.screenTexts()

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

    @Test
    fun theBottomBarSwitchesBetweenHearingAidRecorderAndSettings() {
        // After the first run, as the hearing aid leaves it.
        context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE).edit().putBoolean("sp_first_run", false).commit()
        start("key_intent_profile").use {
            shows("START HEARING AID")
            compose.tapBottomBar(it, 0)
            shows("REC")
            compose.tapBottomBar(it, 2)
            shows("Amplification formula")
            compose.tapBottomBar(it, 1)
            shows("START HEARING AID")
        }
    }

    /** Where the bottom bar draws its shape at [widths], each width set after the bar was drawn at the one before. */
    private fun barShape(vararg widths: Int): Set<Pair<Int, Int>> {
        // The width is read while measuring, so changing it redraws the bar without recomposing it.
        val width = mutableIntStateOf(widths[0])
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Box(Modifier.layout { bar, _ -> bar.measure(Constraints.fixedWidth(width.intValue)).let { layout(it.width, it.height) { it.place(0, 0) } } }) {
                BottomNavigation(rememberNavController()) {}
            }
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        for (w in widths) {
            width.intValue = w
            shadowOf(Looper.getMainLooper()).idle()
            view.draw(Canvas(bitmap.apply { eraseColor(0) }))
        }
        return (0 until bitmap.width).flatMap { x -> (0 until bitmap.height).map { x to it } }
            .filter { (x, y) -> bitmap.getPixel(x, y) == AppColors.pathColor.toArgb() }.toSet()
    }

    @Test
    fun theBottomBarRedrawnNarrowerShowsOnlyItsNarrowShape() {
        val narrow = barShape(150)
        assertTrue(narrow.isNotEmpty())
        val redrawn = barShape(300, 150)
        assertTrue("${(redrawn - narrow).size} pixels of the wider bar left", redrawn == narrow)
    }
}
