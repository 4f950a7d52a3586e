package ui.hearingtest

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.algorithm.App
import navigation.Screen
import presentation.viewmodel.MainViewModel

/**
 * The hearing-test screens under one NavHost, registered as the app's navigation graph registers
 * them, with the main view model and the screens' own view models from the app's object graph
 * (App → AppComponent → ViewModelFactory through hiltViewModel()). Other destinations are labels.
 */
class HearingTestHost(val compose: AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>) {
    val app: App = ApplicationProvider.getApplicationContext()
    val factory = app.component.createFactory()
    val main: MainViewModel = ViewModelProvider(compose.activity, factory)[MainViewModel::class.java]
    lateinit var nav: NavHostController

    fun show(start: String) {
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Profiles.route) {
                composable(Screen.Profiles.route) { Text("profiles") }
                composable(Screen.HearingAid.route) { Text("hearing aid") }
                composable(Screen.HearingTest.route) { HearingTestScreen(nav, main) }
                composable(Screen.AdvancedHearingTest.route) { HearingTestAdvancedScreen(nav, main) }
                composable(Screen.TestResult.route) { TestResultScreen(nav, main) }
                composable(Screen.SaveProfile.route) { SaveProfileScreen(nav, main) }
            }
        }
        if (start != Screen.Profiles.route) compose.runOnIdle { nav.navigate(start) }
        compose.waitForIdle()
    }

    val route get() = compose.runOnIdle { nav.currentDestination?.route }

    /** The view model [hiltViewModel] gave the screen at [route] (the same instance from its entry's store). */
    inline fun <reified VM : ViewModel> screenViewModel(route: String): VM =
        compose.runOnIdle { ViewModelProvider(nav.getBackStackEntry(route), factory)[VM::class.java] }
}
