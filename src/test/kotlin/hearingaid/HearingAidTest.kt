/*
 * Drives the hearing aid screen end to end. start() marks the first run as done, grants the
 * microphone and notification permissions, and launches MainActivity with the notification's
 * extra. The tests then plug in a shadowed wired headset, tap or drag the screen's controls, and
 * read the results from the component's engine, effects manager and app state, from the shared
 * preferences, and from the shadowed service and notification. Much of the work happens in
 * background collectors, so settle and until mix main-looper idling with real sleeps. Tests that
 * expect listening or full gain call purchase() before start.
 */
package hearingaid

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.model.Profile
import app.profile.ProfileState
import app.profile.ProfileType
import com.algorithm.App
import com.algorithm.hearmoon.presentation.MainActivity
import com.algorithm.hearmoon.service.HearmoonService
import com.media.hearmoon.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import host.screenTexts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers
import settings.SettingsStore

/**
 * The hearing aid from the app's start: MainActivity opened as the notification opens it, the screen's own controls tapped, and
 * the effects read from the app's object graph (engine, settings, app state) and from Android (started service, notification).
 * Only a test's own call records a purchase.
 */
@RunWith(RobolectricTestRunner::class)
class HearingAidTest {
    /**
     * The empty rule has no activity of its own; it finds the compose content of whatever activity
     * start() launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    /**
     * Each getter resolves its object from the component on every access, so a test reads whatever
     * the providers hand out at that moment.
     */
    private val component get() = app.component
    private val engine get() = component.dectoneNdkFactory.get()
    private val effects get() = component.audioEffectsManagerProvider.get()
    private val appState get() = component.appStateManagerProvider.get()
    /**
     * The shadow lets the tests add and remove audio devices and fire the device callbacks.
     */
    private val audioManager get() = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    // A wired headset: its headphones (AudioPort.ROLE_SINK = 2) and its microphone (ROLE_SOURCE = 1); the builder leaves the
    // port's role unset.
    private val headphones = headsetPart(role = 2)
    private val headsetMic = headsetPart(role = 1)

    /**
     * Reflection reaches the device's private mPort object and sets its mRole, so the headphones
     * and the microphone differ only by role.
     */
    private fun headsetPart(role: Int): AudioDeviceInfo =
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build().also {
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(it, "mPort"), "mRole", role)
        }

    /**
     * Records an acknowledged weekly premium purchase in the same preferences file the app reads.
     */
    private fun purchase() = SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)

    /** After the first run, as the notification opens the hearing aid. */
    private fun start(): ActivityScenario<MainActivity> {
        // commit() writes synchronously, so the flag is stored before the activity reads it at
        // launch.
        prefs.edit().putBoolean("sp_first_run", false).commit()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val intent = Intent(app, MainActivity::class.java).putExtra("from_service", "key_intent_profile")
        // Extra "key_intent_profile" opens the hearing aid screen, the same way the notification
        // does.
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        // Advances the main looper's clock by four seconds, running delayed tasks posted at launch
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
        return scenario
    }

    private fun plugHeadset() {
        // Both devices are added with callbacks notified, so the app's device listeners react
        // before settle() returns.
        audioManager.addOutputDevice(headphones, true)
        audioManager.addInputDevice(headsetMic, true)
        settle()
    }

    /** Lets the main looper and the app's background collectors run. */
    private fun settle() {
        // Five rounds of idling plus 100 ms of real sleep, about half a second, let main-thread
        // work and background threads take turns.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        compose.waitForIdle()
    }

    /**
     * Re-checks every 50 ms, idling the main looper between checks, and fails with "timed out:
     * <what>" once 5 s have passed.
     */
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts() = compose.screenTexts()

    /** Drags the volume slider's thumb, labelled [label], to the top (1.0) or the bottom (0). */
    private fun dragVolume(label: String, up: Boolean) {
        // The thumb is scrolled into view, then swiped 1000 px from its centre over 300 ms, which
        // runs well past the slider's end.
        compose.onNodeWithText(label).performScrollTo()
            .performTouchInput { if (up) swipeUp(centerY, centerY - 1000f, 300) else swipeDown(centerY, centerY + 1000f, 300) }
        compose.waitForIdle()
    }

    private fun tap(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Start on the screen, then start in the confirmation dialog. */
    private fun startListening() {
        tap("START HEARING AID")
        // The dialog's confirm button has the same text as the screen button;
        // hasAnyAncestor(isDialog()) picks the one inside the dialog.
        compose.onNode(hasText("START HEARING AID") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
        // Listening counts as started only once the effects manager reports that it is running.
        until("listening") { effects.isRunning.value }
    }

    /** Runs the service's command as Android would for the intent the app started it with. */
    private fun runService() = Robolectric.buildService(HearmoonService::class.java, startedService()).create().startCommand(0, 1)

    private fun startedService(): Intent {
        // The shadow keeps every startService intent; the last one aimed at HearmoonService is the
        // newest command. last throws if there is none.
        val intents = shadowOf(app as Application).allStartedServices
        return intents.last { it.component?.className == HearmoonService::class.java.name }
    }

    private fun notificationText(service: HearmoonService): List<String> {
        // The foreground notification's RemoteViews are inflated into a FrameLayout so the text of
        // its two title views can be read.
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        val view = notification!!.contentView.apply(app, FrameLayout(app))
        return listOf(R.id.tv_notification_profile_title, R.id.tv_notification_description_title)
            .map { view.findViewById<TextView>(it)!!.text.toString() }
    }

    @Test
    fun withAPurchaseStartingListensThroughTheEngineWithTheAgeProfileAndNotifies() {
        // The purchase is stored before launch, so the screen sees it from the start.
        purchase()
        start().use {
            plugHeadset()
            startListening()
            val profile: Profile = effects.defaultProfile.value
            // With no age picked, the default profile is the one named "40-49".
            assertEquals("40-49", profile.name)
            assertTrue(engine.isInitialized)
            assertTrue(engine.bridge.nativePetralexIsOn())
            assertEquals(profile.name, engine.currentProfile?.name)
            // The engine holds the profile's left audiogram by content, not just by profile name.
            assertTrue(profile.leftAudiogram!!.contentEquals(engine.options.left))
            assertEquals(ProfileState.ProfileOn(ProfileType.Default), appState.state.value)

            val sent = startedService()
            // The start command travels as an int extra; 0 is returned if the extra is missing.
            assertEquals(1, sent.getIntExtra("service_key_command", 0))
            // Builds the service from that intent and runs its start command, which posts the
            // foreground notification.
            val service = runService().get()
            // The id the service posts its foreground notification under.
            assertEquals(1730, shadowOf(service).lastForegroundNotificationId)
            assertEquals(listOf(app.getString(R.string.app_name), profile.name), notificationText(service))
            // A tap on the notification opens the hearing aid.
            val tapIntent = shadowOf(shadowOf(service).lastForegroundNotification!!.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, tapIntent.component?.className)
            assertEquals("key_intent_profile", tapIntent.getStringExtra("from_service"))
        }
    }

    @Test
    fun gainSliderAndDenoiserReachTheEngine() {
        purchase()
        start().use {
            plugHeadset()
            startListening()
            // "OFF" is the thumb's label at zero volume; the upward drag takes it to full.
            dragVolume("OFF", up = true)
            val gain = effects.outputGainFlow.value
            // With a purchase the full volume stays as set, with formula 6 from 0.7 up.
            assertEquals(1.0, gain, 0.0)
            assertEquals(1.0f, prefs.getFloat("SP Output Gain", 0f))
            // The options reach the engine asynchronously, so the test waits until both the gain
            // and the formula arrive.
            until("gain in options") { engine.options.outputGain == gain && engine.options.formula == 6 }
            // The gain goes with the profile the start set, not instead of it.
            assertTrue(effects.defaultProfile.value.leftAudiogram!!.contentEquals(engine.options.left))
            // The engine stand-in amplifies by 1 + gain.
            val out = engine.bridge.nativePetralexProcess(shortArrayOf(1000), null)
            // With gain 1.0, an input of 1000 gives about 2000; the 1.0 delta allows for rounding.
            assertEquals((1000 * (1 + gain)).toInt().toDouble(), out[0].toDouble(), 1.0)

            tap("NOISE REDUCTION: OFF")
            // One tap sets the denoiser value to 3 and the stored flag to true; the engine then
            // receives noiseReduction 0.75.
            assertEquals(3, effects.denoiserValueFlow.value)
            assertTrue(prefs.getBoolean("SP Denoiser Flag", false))
            until("denoiser in options") { engine.options.noiseReduction == 0.75 }
            compose.onNodeWithText("NOISE REDUCTION: ON").assertExists()
        }
    }

    @Test
    fun unpluggingTheHeadsetStopsListeningAndTheNotification() {
        purchase()
        start().use {
            plugHeadset()
            startListening()
            // The service runs its start command before the unplug, so a foreground notification
            // exists to be removed.
            val controller = runService()
            val service = controller.get()

            // Removing both devices with callbacks notified triggers the app's stop path.
            audioManager.removeOutputDevice(headphones, true)
            audioManager.removeInputDevice(headsetMic, true)
            // The stop's last step is the service's stop command.
            until("service stopped") { shadowOf(service).isStoppedBySelf }
            assertFalse(effects.isRunning.value)
            assertFalse(engine.bridge.nativePetralexIsOn())
            assertEquals(ProfileState.ProfileOff(ProfileType.Default), appState.state.value)
            // Only after destroy is the notification manager checked, and it must hold no
            // notifications.
            controller.destroy()
            val notifications = app.getSystemService(NotificationManager::class.java)
            assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        }
    }

    @Test
    fun withEveryDeviceUnpluggedTheMicrophoneSwitchLeavesTheSettingsReachingTheEngine() {
        // No purchase in this test; only the microphone switch and the gain are exercised.
        start().use {
            plugHeadset()
            audioManager.removeOutputDevice(headphones, true)
            audioManager.removeInputDevice(headsetMic, true)
            settle()
            // The switch restarts the engine's streams on what is left: no device.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            settle()
            // The gain is set directly on the effects manager; the wait passes only if options
            // still reach the engine after the restart onto no device.
            effects.setOutputGain(0.5)
            until("gain in options") { engine.options.outputGain == 0.5 }
        }
    }

    @Test
    fun volumeZeroStopsListening() {
        purchase()
        start().use {
            plugHeadset()
            startListening()
            dragVolume("OFF", up = true)
            // After the first drag the thumb is labelled "100%"; dragging it down to zero both
            // stores 0 and stops listening.
            dragVolume("100%", up = false)
            assertEquals(0.0f, prefs.getFloat("SP Output Gain", -1f))
            assertFalse(effects.isRunning.value)
            assertFalse(engine.bridge.nativePetralexIsOn())
            assertEquals(ProfileState.ProfileOff(ProfileType.Default), appState.state.value)
            compose.onNodeWithText("START HEARING AID").assertExists()
        }
    }

    @Test
    fun withoutAPurchaseTheVolumeStopsAt70PercentAndListeningLeadsToThePaywall() {
        start().use {
            plugHeadset()
            // The drag's first, low values start listening; from 0.7 up the purchase is asked for.
            dragVolume("OFF", up = true)
            // Without a purchase, the stored gain stops at 0.7 even though the drag went to the
            // top.
            assertEquals(0.7f, prefs.getFloat("SP Output Gain", 0f))
            assertTrue(texts().toString(), "Unlock all features" in texts())
        }
    }

    @Test
    fun withoutAPurchaseStartLeadsToThePaywall() {
        start().use {
            plugHeadset()
            // Without a purchase, the first tap goes to the paywall instead of the confirmation
            // dialog.
            tap("START HEARING AID")
            assertTrue(texts().toString(), "Unlock all features" in texts())
            assertFalse(effects.isRunning.value)
            // The app state stays unset because no profile was switched on.
            assertEquals(ProfileState.ProfileUnset, appState.state.value)
        }
    }

    @Test
    fun pickingAnAgeGivesTheAgeBasedProfileThatListeningUses() {
        purchase()
        start().use {
            plugHeadset()
            // Tapping the age "50" stores it as sp_picked_age and gives the profile named "50-59".
            tap("50")
            settle()
            assertEquals(50, prefs.getInt("sp_picked_age", 0))
            assertEquals("50-59", effects.defaultProfile.value.name)
            // The hearing test's quick/advanced setting stays as it was.
            assertFalse(prefs.getBoolean("sp_advanced_test", false))
            compose.onNodeWithText("Age 50").assertExists()
            startListening()
            assertEquals("50-59", engine.currentProfile?.name)
            // Another age while listening plays at once, and APPLY PROFILE keeps what the screen shows.
            tap("60")
            settle()
            compose.onNodeWithText("Age 60").assertExists()
            // While listening, the new age's audiogram reaches the engine options before APPLY
            // PROFILE is tapped.
            until("60-69 in options") { effects.defaultProfile.value.leftAudiogram!!.contentEquals(engine.options.left) }
            tap("APPLY PROFILE")
            assertEquals("60-69", engine.currentProfile?.name)
            assertTrue(effects.defaultProfile.value.leftAudiogram!!.contentEquals(engine.options.left))
        }
    }

    @Test
    fun theHeadsetMicrophoneSwitchIsStoredAndListeningUsesIt() {
        purchase()
        start().use {
            plugHeadset()
            // onNode needs exactly one match, so the headset microphone switch must be the only
            // toggleable node on the screen.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            compose.waitForIdle()
            assertTrue(effects.isHeadsetMic())
            // The switch's state is stored under "SP Is Headset Mic", so listening started
            // afterwards uses it.
            assertTrue(prefs.getBoolean("SP Is Headset Mic", false))
            startListening()
            // The engine's flag tells the built-in microphone (true) from the headset's.
            assertFalse(engine.options.isMicType)
        }
    }
}
