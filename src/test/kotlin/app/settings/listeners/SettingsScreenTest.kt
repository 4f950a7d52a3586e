package app.settings.listeners

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.material.Text
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.di.AppComponent
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorActivity
import modules.ContextHolder
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.AudioProcessingViewModel
import presentation.viewmodel.BillingViewModel
import settings.SettingsStore

/**
 * The Settings screen in a NavHost as Navigation.kt registers it, with the view models of the app's factory. Only the tests' own call
 * records a purchase (SettingsStore, as an acknowledged store purchase would).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    private val factory = AppComponent(ContextHolder(context)).createFactory()
    private lateinit var effects: AudioEffectsViewModel
    private lateinit var navController: NavHostController

    private fun purchase() = SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)

    private fun open() {
        effects = factory.create(AudioEffectsViewModel::class.java)
        val processing = factory.create(AudioProcessingViewModel::class.java)
        val billing = factory.create(BillingViewModel::class.java)
        compose.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = Screen.Settings.route) {
                composable(Screen.Settings.route) { SettingsScreen(effects, processing, billing, navController) }
                composable(Screen.Premium.route) { Text("paywall") }
                composable(Screen.Review.route) { Text("review") }
                composable(Screen.Subscriptions.route) { Text("subscriptions") }
            }
        }
        compose.waitForIdle()
    }

    private val manager get() = effects.audioEffectsManager
    private fun route() = navController.currentDestination?.route

    // The Sound tab's switches in order: denoiser, own voice, frequency compensation, dynamic
    // thresholds, tinnitus mask.
    private fun toggle(index: Int) {
        compose.onAllNodes(isToggleable())[index].performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun appTabRow(title: String) {
        compose.onNodeWithText("APP").performClick()
        compose.onNodeWithText(title).performClick()
        compose.waitForIdle()
    }

    private fun nextStarted(): Intent? = shadowOf(compose.activity).nextStartedActivity

    @Test
    fun openingSettingsClearsPurchaserOnlySettingsForNonPurchasers() {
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
        for (index in listOf(0, 2, 3, 4)) {
            toggle(index)
            assertEquals(Screen.Premium.route, route())
            compose.runOnUiThread { navController.popBackStack() }
            compose.waitForIdle()
        }
        assertFalse(prefs.contains("SP Denoiser Flag"))
        assertFalse(prefs.getBoolean("SP Freq Comp", false))
        assertFalse(prefs.getBoolean("SP Dynamic Tresholds", false))
        assertFalse(prefs.getBoolean("SP Lorranor Mask", false))
    }

    @Test
    fun denoiserSwitchForAPurchaser() {
        purchase()
        open()
        toggle(0)
        assertTrue(prefs.getBoolean("SP Denoiser Flag", false))
        // The stored level (3 when none was chosen) comes back with the switch.
        assertEquals(3, manager.denoiserValueFlow.value)
        toggle(0)
        assertFalse(prefs.getBoolean("SP Denoiser Flag", true))
        assertEquals(0, manager.denoiserValueFlow.value)
    }

    @Test
    fun frequencyCompensationForAPurchaser() {
        purchase()
        open()
        toggle(2)
        assertTrue(manager.freqCompFlow.value)
        assertTrue(prefs.getBoolean("SP Freq Comp", false))
    }

    @Test
    fun dynamicThresholdsForAPurchaser() {
        purchase()
        open()
        toggle(3)
        assertTrue(manager.dynamicTresholdsFlow.value)
        assertTrue(prefs.getBoolean("SP Dynamic Tresholds", false))
    }

    @Test
    fun tinnitusMaskWithASavedResult() {
        purchase()
        prefs.edit().putString("SP Lorranor Freq", """{"left":4000,"right":6000}""").commit()
        open()
        toggle(4)
        assertTrue(manager.lorranorMaskFlow.value)
        assertTrue(prefs.getBoolean("SP Lorranor Mask", false))
    }

    @Test
    fun tinnitusSwitchWithoutAResultOpensTheTinnitusTest() {
        purchase()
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
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/email", share.type)
        assertEquals("Hearmoon", share.getStringExtra(Intent.EXTRA_SUBJECT))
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

    @Test
    fun rateOpensTheReviewPage() {
        open()
        appTabRow("Rate the app")
        assertEquals(Screen.Review.route, route())
    }

    @Test
    fun subscriptionsOpensTheSubscriptionsPage() {
        open()
        appTabRow("Subscriptions")
        assertEquals(Screen.Subscriptions.route, route())
    }
}
