/*
 * Drives a new hearing test through the whole app under Robolectric. startTheTest prepares the
 * preferences, a purchase and the microphone permission, launches MainActivity, plugs in both
 * parts of a wired headset, and taps through to the sheet before the test. TrackTap holds each
 * tone block until the test releases it, so the level at each HEAR answer is known exactly. stored
 * polls the profile DAO because saving finishes off the test thread. The tap is attached when each
 * instance is built and detached after each test, which releases any writer still waiting.
 */
package ui.hearingtest

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.model.Profile
import com.algorithm.App
import com.algorithm.hearmoon.presentation.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers
import settings.SettingsStore

/**
 * A new hearing test from the app's start: MainActivity after the first run and the review, with a purchase, the
 * microphone granted and a wired headset in; the hearing aid's profile row, the profiles list, NEW PROFILE and the
 * sheet before the test lead to the test the settings pick.
 */
@RunWith(RobolectricTestRunner::class)
class HearingTestFromStartTest {
    /**
     * An empty rule, because ActivityScenario.launch in startTheTest starts the activity; the rule
     * finds that activity's compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * The tests write the first-run, review and advanced-test flags here before launch, and read
     * the active profile's id back from it.
     */
    private val prefs = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    /**
     * Attached as the instance is built, before any launch, so no tone block escapes it; JUnit
     * builds a fresh instance for each test.
     */
    private val tap = TrackTap().also { it.attach() }

    /**
     * Detaching clears the open flag, so a tone thread still held in the tap returns instead of
     * blocking later tests.
     */
    @After
    fun tearDown() = tap.detach()

    /** A wired headset's part: its headphones (AudioPort.ROLE_SINK = 2) or its microphone (ROLE_SOURCE = 1). */
    private fun headsetPart(role: Int): AudioDeviceInfo =
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build().also {
            // Writes the role into the device's port object by reflection. The two calls in
            // startTheTest build one part with role 2 and one with role 1, and the parts differ
            // only in this field.
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(it, "mPort"), "mRole", role)
        }

    /**
     * Waiting for idle after each click lets the next lookup see the recomposed screen and any
     * navigation the click caused.
     */
    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun startTheTest(): ActivityScenario<MainActivity> {
        // commit writes the flags before the launch below reads them, and with both false the
        // launch skips the first run and the review.
        prefs.edit().putBoolean("sp_first_run", false).putBoolean("sp_need_review", false).commit()
        SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val scenario = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("from_service", "key_intent_profile"))
        // Runs four simulated seconds of the main looper so that work posted during launch is done
        // before the headset arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        // Passing true notifies the registered audio device callbacks, so the running app sees the
        // headset being plugged in.
        audio.addOutputDevice(headsetPart(2), true)
        audio.addInputDevice(headsetPart(1), true)
        // Delivers the device callbacks posted by the two additions above.
        shadowOf(Looper.getMainLooper()).idle()
        // Profile row, then NEW PROFILE, then the sheet's START TEST; each test then taps START
        // TEST again on the test screen itself.
        click("Profile")
        click("NEW PROFILE")
        click("START TEST")
        return scenario
    }

    /**
     * Polls up to 300 times at 10 ms, about three seconds, and returns the first profile with that
     * name; if none appears, the test fails.
     */
    private fun stored(name: String): Profile {
        repeat(300) {
            runBlocking { app.component.profileDaoProvider.get().getAll() }.firstOrNull { it.name == name }?.let { return it }
            Thread.sleep(10)
        }
        error("$name was not stored")
    }

    @Test
    fun aQuickTestAnsweredAtChosenLevelsIsSavedAsTheActiveProfile() {
        // use closes the scenario, destroying the activity, even when an assertion fails.
        startTheTest().use {
            click("START TEST")
            // HEAR after 300, 320, ... blocks of the rising tone: left ear, then right ear.
            val heard = DoubleArray(16) { i ->
                tap.playBlocks(300 + 20 * i)
                click("HEAR")
                // playBlocks holds the next block's writer while HEAR is clicked, so that block
                // counts too. For i = 0 the expected level is level(301): 154112 samples of
                // 1/576000 each gives an intensity of about 0.268, or about -73.2.
                TrackTap.level(300 + 20 * i + 1)
            }
            click("CONTINUE")
            compose.onNode(hasSetTextAction()).performTextInput("Grandpa")
            // The icon row is the scrolling node that is not the text field, and child 4 should
            // become iconIndex 4.
            compose.onNode(hasScrollAction() and !hasSetTextAction()).onChildren()[4].performClick()
            // The button, not the toolbar's title.
            compose.onNode(hasText("SAVE PROFILE") and hasClickAction()).performClick()

            val profile = stored("Grandpa")
            assertEquals(4, profile.iconIndex)
            assertEquals(Profile.TestedEars.BOTH, profile.testedEars)
            assertArrayEquals(heard.copyOfRange(0, 8), profile.dbsLeft, 1e-9)
            assertArrayEquals(heard.copyOfRange(8, 16), profile.dbsRight, 1e-9)
            // The active profile, kept across starts in the preferences.
            val active = app.component.audioEffectsManagerProvider.get().profileFlow
            // The active profile changes asynchronously, so this waits up to about one second
            // before asserting.
            repeat(100) { if (active.value.id != profile.id) Thread.sleep(10) }
            assertEquals(profile.id, active.value.id)
            assertEquals(profile.id.toString(), prefs.getString("SP Profile ID", null))
            // The engine holds its audiogram for the hearing aid's start.
            val engine = app.component.dectoneNdkFactory.get()
            // Waits in the same way for the engine's left options to match the saved left
            // thresholds.
            repeat(100) { if (!profile.dbsLeft.contentEquals(engine.options.left)) Thread.sleep(10) }
            assertArrayEquals(profile.dbsLeft, engine.options.left, 1e-9)
            compose.waitForIdle()
            compose.onNodeWithText("START HEARING AID").assertExists()
        }
    }

    @Test
    fun withTheAdvancedTestSettingOnTheAdvancedTestOpens() {
        // Set before startTheTest so the flag is in place at launch. The same START TEST then
        // opens the advanced test, recognised by its NOT HEAR button.
        prefs.edit().putBoolean("sp_advanced_test", true).commit()
        startTheTest().use {
            click("START TEST")
            compose.onNodeWithText("NOT HEAR").assertExists()
            // Back is pressed on the UI thread, and OK answers the dialog it brings up, so the
            // test ends before the scenario closes.
            compose.runOnIdle { Espresso.pressBack() }
            compose.waitForIdle()
            click("OK")
        }
    }
}
