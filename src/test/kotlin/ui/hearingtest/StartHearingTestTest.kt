package ui.hearingtest

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import app.navigation.NavigateToRoute
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.viewmodel.HearingAidViewModel

/** Starting a test opens the quick test, or the advanced one when the Advanced test setting is on. */
@RunWith(RobolectricTestRunner::class)
class StartHearingTestTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private fun start(advanced: Boolean): String? {
        val host = HearingTestHost(compose)
        host.app.component.audioEffectsManagerProvider.get().advancedTestState.value = advanced
        val settings = ViewModelProvider(compose.activity, host.factory)[HearingAidViewModel::class.java]
        host.show(Screen.Profiles.route)
        compose.runOnIdle { NavigateToRoute(host.nav, settings)() }
        return host.route
    }

    @Test
    fun theQuickTestByDefault() = assertEquals(Screen.HearingTest.route, start(false))

    @Test
    fun theAdvancedTestWhenItsSettingIsOn() = assertEquals(Screen.AdvancedHearingTest.route, start(true))
}
