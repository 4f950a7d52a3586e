/*
 * Drives the Settings screen of a launched MainActivity through taps, toggles and knob drags, then
 * checks up to three places: the audio effects manager's flows, the keys in the app's shared
 * preferences, and the engine's options. Preferences and the purchase flag are written before
 * open(), so each screen starts from a known state, and the close() after each test needs open()
 * to have run. Purchaser-only switches are tested both with purchase() called first and without
 * it. Some tests build a second AppComponent over the same application to show that stored values
 * are read again on a new start.
 */
package app.settings.listeners

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.di.AppComponent
import com.algorithm.App
import com.algorithm.hearmoon.presentation.MainActivity
import com.evnovio.petralex.PetralexOptions
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorActivity
import java.time.Duration
import modules.ContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import host.tapBottomBar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SettingsStore
/**
 * The Settings screen reached from the app's start through the bottom bar. Only the tests' own call
 * records a purchase (SettingsStore, as an acknowledged store purchase would).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private val context: Context = app
    /**
     * The same preferences file the app reads; tests seed keys here before open() so the screen
     * starts from them.
     */
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    private val manager get() = app.component.audioEffectsManagerProvider.get()
    /**
     * Set only by open(); close() after each test reads it, so a test that never opens the screen
     * fails there.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() = scenario.close()

    /**
     * Must run before open(), because entering Settings without it resets the purchaser-only keys,
     * as openingSettingsClearsPurchaserOnlySettingsForNonPurchasers shows.
     */
    private fun purchase() = SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)

    /** From the app's start after the first run (the hearing aid), the bottom bar's right circle. */
    private fun open() {
        // commit writes synchronously, so the activity launched next already sees the flag.
        prefs.edit().putBoolean("sp_first_run", false).commit()
        // Notifications allowed, so the hearing aid asks for nothing on the way.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        scenario = ActivityScenario.launch(Intent(context, MainActivity::class.java).putExtra("from_service", "key_intent_profile"))
        // Advances the main looper's clock four seconds so posted and delayed startup work has run
        // before the bottom bar is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
        compose.tapBottomBar(scenario, 2)
    }

    /** The engine's options, once the engine wrapper's collectors have handed the change on. */
    private fun engineOptions(check: (PetralexOptions) -> Boolean): PetralexOptions {
        // The options object is fetched once and then polled: up to 100 checks 20 ms apart, about
        // two seconds in all. It is returned even if check never passes, so the caller's own
        // assertions report the failure.
        val options = app.component.dectoneNdkFactory.get().options
        repeat(100) { if (!check(options)) Thread.sleep(20) }
        return options
    }

    /**
     * Does not assert; true when at least one node carries the text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // The Sound tab's switches in order: denoiser, own voice, frequency compensation, dynamic
    // thresholds, tinnitus mask.
    private fun toggle(index: Int) {
        // Indexes count toggleable nodes in the order the screen lays them out; scrolling first
        // puts the chosen switch on screen so the click reaches it.
        compose.onAllNodes(isToggleable())[index].performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * Switches to the APP tab, then taps the row titled title.
     */
    private fun appTabRow(title: String) {
        compose.onNodeWithText("APP").performClick()
        compose.onNodeWithText(title).performClick()
        compose.waitForIdle()
    }

    private fun nextStarted(): Intent? {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so a second call gives the next
        // started activity or null, which tinnitusTestAsksForTheMicrophoneFirst relies on.
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    // Drags a knob by the value text drawn on its thumb; dragging left raises the value.
    private fun SemanticsNodeInteraction.drag(dx: Float) {
        performScrollTo()
        // The swipe runs from the thumb's centre for 300 ms; a negative dx moves left.
        performTouchInput { swipe(center, center.copy(x = center.x + dx), 300) }
        compose.waitForIdle()
    }

    @Test
    fun denoiserLevelIsStoredAndReachesTheManager() {
        purchase()
        prefs.edit().putBoolean("SP Denoiser Flag", true).putInt("SP Denoiser Value", 2).commit()
        open()
        // The knob showing the stored level 2 is dragged 40 px left; the number of steps this
        // covers depends on layout size, so any level from 3 to 4 passes.
        compose.onNodeWithText("2").drag(-40f)
        val level = manager.denoiserValueFlow.value
        assertTrue("level $level", level in 3..4)
        assertEquals(level, prefs.getInt("SP Denoiser Value", -1))
    }

    // The level knob works only while the denoiser is on (the level flow shows 0 when it is off).
    @Test
    fun denoiserKnobIsLockedWhileTheDenoiserIsOff() {
        purchase()
        prefs.edit().putBoolean("SP Denoiser Flag", false).putInt("SP Denoiser Value", 2).commit()
        open()
        // With the flag off the knob shows 0 while 2 stays stored, and dragging changes neither.
        compose.onNodeWithText("0").drag(-40f)
        assertEquals(0, manager.denoiserValueFlow.value)
        assertEquals(2, prefs.getInt("SP Denoiser Value", -1))
    }

    // The tone knob (the second "0.00") sets bass against treble; the balance knob reaches the engine.
    @Test
    fun toneAndBalanceAreStoredAndReachTheManager() {
        open()
        // Of the two "0.00" knobs, index 1 is tone and index 0 is balance. Dragging tone right
        // makes it negative and mirrors it: tone -0.5 would give bass 0.5 and treble -0.5.
        compose.onAllNodesWithText("0.00")[1].drag(60f)
        val tone = manager.freqFlow.value
        assertTrue("tone $tone", tone < 0.0)
        assertEquals(-tone, manager.bassFlow.value, 0.0)
        assertEquals(tone, manager.trebFlow.value, 0.0)
        assertEquals(tone.toFloat(), prefs.getFloat("SP Freq", 0f))
        assertEquals(-tone.toFloat(), prefs.getFloat("SP Bass", 0f))
        assertEquals(tone.toFloat(), prefs.getFloat("SP Treb", 0f))
        compose.onAllNodesWithText("0.00")[0].drag(-60f)
        val balance = manager.balanceFlow.value
        assertTrue("balance $balance", balance > 0.0)
        assertEquals(balance.toFloat(), prefs.getFloat("SP Balance", 0f))
        // Polls until the engine's balance equals the manager's value, since the change reaches
        // the engine later.
        assertEquals(balance, engineOptions { it.balance == balance }.balance, 0.0)
    }

    // Own voice, compression and formula are stored, reach the manager, and a new start reads them.
    @Test
    fun ownVoiceCompressionAndFormulaAreStoredAndReadOnTheNextStart() {
        open()
        // Index 1 is own voice, the only switch on the Sound tab that
        // everyPurchaserOnlySwitchSendsANonPurchaserToThePaywall leaves out. LOW and NAL are then
        // expected as value 1 for compression and for formula.
        toggle(1)
        compose.onNodeWithText("LOW").performScrollTo().performClick()
        compose.onNodeWithText("NAL").performScrollTo().performClick()
        compose.waitForIdle()
        assertTrue(manager.ownVoiceFlow.value)
        assertEquals(1, manager.compressionFlow.value)
        assertEquals(1, manager.formulaValueFlow.value)
        assertTrue(prefs.getBoolean("SP Own Voice Flag", false))
        assertEquals(1, prefs.getInt("SP Compression Value", -1))
        assertEquals(1, prefs.getInt("SP Formula Value", -1))
        val options = engineOptions { it.ovs && it.compression == 1 && it.formula == 1 }
        assertTrue(options.ovs)
        assertEquals(1, options.compression)
        assertEquals(1, options.formula)
        // The next start builds its object graph as BaseApplication does.
        val next = AppComponent(ContextHolder(app)).audioEffectsManagerProvider.get()
        assertTrue(next.ownVoiceFlow.value)
        assertEquals(1, next.compressionFlow.value)
        assertEquals(1, next.formulaValueFlow.value)
    }

    @Test
    fun advancedTestSwitchIsStoredAndReachesTheManager() {
        open()
        compose.onNodeWithText("APP").performClick()
        // onNode requires exactly one match, so the APP tab must show a single switch, the
        // advanced test one.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForIdle()
        assertTrue(manager.advancedTestFlow.value)
        assertTrue(prefs.getBoolean("sp_advanced_test", false))
    }

    @Test
    fun openingSettingsClearsPurchaserOnlySettingsForNonPurchasers() {
        // No purchase() here, so every one of these purchaser-only keys is expected to be reset
        // when the screen opens.
        prefs.edit().putBoolean("SP Freq Comp", true).putBoolean("SP Dynamic Tresholds", true)
            .putBoolean("SP Lorranor Mask", true).putBoolean("SP Denoiser Flag", true).putInt("SP Denoiser Value", 3)
            .commit()
        open()
        assertFalse(manager.freqCompFlow.value)
        assertFalse(manager.dynamicTresholdsFlow.value)
        assertFalse(manager.lorranorMaskFlow.value)
        assertEquals(0, manager.denoiserValueFlow.value)
        assertFalse(prefs.getBoolean("SP Freq Comp", true))
        assertFalse(prefs.getBoolean("SP Dynamic Tresholds", true))
        assertFalse(prefs.getBoolean("SP Lorranor Mask", true))
        assertEquals(0, prefs.getInt("SP Denoiser Value", -1))
    }

    @Test
    fun aPurchaserKeepsThemOnEntry() {
        purchase()
        prefs.edit().putBoolean("SP Freq Comp", true).putBoolean("SP Denoiser Flag", true).putInt("SP Denoiser Value", 3)
            .commit()
        open()
        assertTrue(manager.freqCompFlow.value)
        assertEquals(3, manager.denoiserValueFlow.value)
    }

    @Test
    fun everyPurchaserOnlySwitchSendsANonPurchaserToThePaywall() {
        open()
        // Index 1, own voice, is skipped. Each remaining switch should open the paywall instead of
        // changing the setting, and back returns to Settings for the next one.
        for (index in listOf(0, 2, 3, 4)) {
            toggle(index)
            assertTrue(shows("Unlock all features"))
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
        // contains is false, so the denoiser flag was never written at all, not even as false.
        assertFalse(prefs.contains("SP Denoiser Flag"))
        assertFalse(prefs.getBoolean("SP Freq Comp", false))
        assertFalse(prefs.getBoolean("SP Dynamic Tresholds", false))
        assertFalse(prefs.getBoolean("SP Lorranor Mask", false))
    }

    @Test
    fun denoiserSwitchForAPurchaser() {
        purchase()
        open()
        // Nothing stored a level before this, and the flow comes back as 3 when the switch turns
        // on.
        toggle(0)
        assertTrue(prefs.getBoolean("SP Denoiser Flag", false))
        // The stored level (3 when none was chosen) comes back with the switch.
        assertEquals(3, manager.denoiserValueFlow.value)
        toggle(0)
        assertFalse(prefs.getBoolean("SP Denoiser Flag", true))
        assertEquals(0, manager.denoiserValueFlow.value)
    }

    // Dynamic thresholds reach their own option only; frequency compensation then reaches its own.
    @Test
    fun dynamicThresholdsAndFrequencyCompensationForAPurchaser() {
        purchase()
        open()
        toggle(3)
        assertTrue(manager.dynamicTresholdsFlow.value)
        assertTrue(prefs.getBoolean("SP Dynamic Tresholds", false))
        val options = engineOptions { it.dynamicThreshold }
        assertTrue(options.dynamicThreshold)
        // Dynamic thresholds alone leave frequency compensation off in the engine.
        assertFalse(options.compressionFreq)
        toggle(2)
        assertTrue(manager.freqCompFlow.value)
        assertTrue(prefs.getBoolean("SP Freq Comp", false))
        assertTrue(engineOptions { it.compressionFreq }.compressionFreq)
    }

    @Test
    fun tinnitusMaskWithASavedResult() {
        purchase()
        // The saved test result; its left frequency of 4000 is what the engine should mask at.
        prefs.edit().putString("SP Lorranor Freq", """{"leftVolume":60,"leftFrequency":4000,"rightVolume":0,"rightFrequency":6000}""").commit()
        open()
        toggle(4)
        assertTrue(manager.lorranorMaskFlow.value)
        assertTrue(prefs.getBoolean("SP Lorranor Mask", false))
        // Once the engine runs, it masks at the saved left-ear frequency.
        val engine = app.component.dectoneNdkFactory.get().apply { reset() }
        repeat(100) { if (!engine.bridge.nativeIsLorranor()) Thread.sleep(20) }
        assertTrue(engine.bridge.nativeIsLorranor())
        assertEquals(4000, engine.bridge.nativeGetLorranorFrequency())
    }

    @Test
    fun tinnitusSwitchWithoutAResultOpensTheTinnitusTest() {
        purchase()
        // With the microphone granted and no saved result, the switch opens the tinnitus test and
        // the mask flag stays off.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        open()
        toggle(4)
        assertEquals(LorranorActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(manager.lorranorMaskFlow.value)
    }

    // Without the microphone the permission is asked for and the test does not open.
    @Test
    fun tinnitusTestAsksForTheMicrophoneFirst() {
        purchase()
        shadowOf(context as Application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        open()
        compose.onNodeWithText("Tinnitus masking").performScrollTo().performClick()
        compose.waitForIdle()
        val request = nextStarted()!!
        // The platform's permission dialog (PackageManager's request action and names extra).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        assertEquals(
            listOf(Manifest.permission.RECORD_AUDIO),
            request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList()
        )
        // Nothing further was started, so the tinnitus test did not open behind the permission
        // request.
        assertNull(nextStarted())
    }

    @Test
    fun tinnitusRowOpensTheTinnitusTest() {
        purchase()
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        open()
        compose.onNodeWithText("Tinnitus masking").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(LorranorActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun shareSendsTheStoreLink() {
        open()
        appTabRow("Share the app")
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated on newer platform levels.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/email", share.type)
        assertEquals("Hearmoon", share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text ends with the store page for the running package's name.
        assertEquals(
            "Try this app, it helps you hear better:\nhttps://play.google.com/store/apps/details?id=" + context.packageName,
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun contactWritesToSupport() {
        open()
        appTabRow("Contact us")
        @Suppress("DEPRECATION")
        val mail = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    // After the hearing aid (not the first start) "next time" goes back to Settings.
    @Test
    fun rateOpensTheReviewPageAndNextTimeGoesBack() {
        open()
        appTabRow("Rate the app")
        assertTrue(shows("LEAVE A REVIEW"))
        // Runs the node's click action directly rather than a touch at its bounds.
        compose.onNodeWithText("NEXT TIME").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // Back on Settings: the APP tab is showing and the review page is gone.
        assertTrue(shows("APP") && !shows("LEAVE A REVIEW"))
    }

    @Test
    fun subscriptionsOpensTheSubscriptionsPage() {
        open()
        appTabRow("Subscriptions")
        assertTrue(shows("Cancel any time"))
    }
}
