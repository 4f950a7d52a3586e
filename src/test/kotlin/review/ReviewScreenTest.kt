package review

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.algorithm.App
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.viewmodel.MainViewModel

/** The review page as Navigation.kt registers it, reached from Settings. */
@RunWith(RobolectricTestRunner::class)
class ReviewScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    private lateinit var navController: NavHostController

    private fun openFromSettings() {
        val main = (context as App).component.createFactory().create(MainViewModel::class.java)
        compose.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = Screen.Settings.route) {
                composable(Screen.Settings.route) { Text("settings") }
                composable(Screen.HearingAid.route) { Text("hearing aid") }
                composable(Screen.Review.route) { ReviewScreen(navController, main) }
            }
        }
        compose.runOnUiThread { navController.navigate(Screen.Review.route) }
        compose.waitForIdle()
    }

    private fun nextTime() {
        compose.onNodeWithText("NEXT TIME").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    // ReviewAndroidType 1 (the defaults) shows the offer page.
    @Test
    fun theDefaultsShowTheOfferPage() {
        openFromSettings()
        compose.onNodeWithText("LEAVE A REVIEW").assertExists()
    }

    @Test
    fun onTheFirstStartLeavingGoesToTheHearingAid() {
        openFromSettings()
        nextTime()
        assertEquals(Screen.HearingAid.route, navController.currentDestination?.route)
        // The review page is gone from the back stack.
        compose.runOnUiThread { navController.popBackStack() }
        assertEquals(Screen.Settings.route, navController.currentDestination?.route)
    }

    @Test
    fun laterLeavingGoesBack() {
        openFromSettings()
        // The hearing aid clears the flag that MainViewModel sets at each start.
        prefs.edit().putBoolean("sp_first_start", false).commit()
        nextTime()
        assertEquals(Screen.Settings.route, navController.currentDestination?.route)
    }
}
