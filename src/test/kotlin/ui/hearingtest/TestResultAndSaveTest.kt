/*
 * Checks the result and save screens against fixed thresholds. tested() builds a both-ears profile
 * from the two arrays. save() places it in MainViewModel.selectedProfile, opens SaveProfile, types
 * the name, picks an icon by its index and taps SAVE PROFILE. Storing finishes off the test
 * thread, so stored polls the DAO, and loaded waits for the main view model's profile list. The
 * save tests check where the app navigates, which profile becomes active, and how taken or empty
 * names are numbered.
 */
package ui.hearingtest

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.model.Profile
import com.algorithm.App
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.test.core.app.ApplicationProvider

/** The test result screen and saving the tested profile (TestResultScreen, SaveProfileScreen, MainViewModel, ProfileDao). */
@RunWith(RobolectricTestRunner::class)
class TestResultAndSaveTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val dao = app.component.profileDaoProvider.get()

    /**
     * The first three left values show as 50%, 25% and 75%; every other threshold shows as 100%.
     */
    private val left = doubleArrayOf(-32.5, -73.9, -90.0, -61.1, -85.5, -90.0, -89.9, -71.6)
    private val right = doubleArrayOf(-16.3, -80.0, -88.0, -81.4, -85.5, -90.0, -89.9, -71.6)

    /**
     * The clones keep left and right intact as the expected values, whatever the screens do to the
     * profile's arrays.
     */
    private fun tested() = Profile(left.clone(), right.clone(), testedEars = Profile.TestedEars.BOTH)

    /** Waits for the profile list the main view model loads on IO. */
    private fun loaded(host: HearingTestHost, count: Int) {
        // Up to 200 checks at 10 ms, about two seconds, for the list to reach count.
        repeat(200) {
            if (host.main.profileList.size == count) return
            Thread.sleep(10)
        }
        error("profile list not loaded")
    }

    private fun stored(name: String): Profile {
        repeat(300) {
            runBlocking { dao.getAll() }.firstOrNull { it.name == name }?.let { return it }
            Thread.sleep(10)
        }
        error("$name was not stored")
    }

    private fun save(host: HearingTestHost, name: String, icon: Int) {
        host.main.selectedProfile.value = tested()
        compose.runOnIdle { host.nav.navigate(Screen.SaveProfile.route) }
        compose.waitForIdle()
        // For an empty name nothing is typed, which leaves the naming to the app.
        if (name.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(name)
        // The child index becomes the saved iconIndex.
        compose.onNode(hasScrollAction() and !hasSetTextAction()).onChildren()[icon].performClick()
        compose.onNodeWithText("SAVE PROFILE").performClick()
        compose.waitForIdle()
    }

    @Test
    fun resultsShowTheThresholdsAgainstTheReferenceAndContinueToSaving() {
        val host = HearingTestHost(compose)
        // Set before show, so the result screen has the profile on its first composition.
        host.main.selectedProfile.value = tested()
        host.show(Screen.TestResult.route)
        // Each threshold as a share of the reference threshold at its frequency (-64.8 dB at 125 Hz,
        // -81.4 dB at 1 kHz); at or below it, 100%.
        compose.onNodeWithText("50%").assertExists()
        compose.onNodeWithText("25%").assertExists()
        compose.onNodeWithText("75%").assertExists()
        // 16 thresholds in all; the three shown above leave 13 at 100%.
        compose.onAllNodesWithText("100%").assertCountEquals(13)
        // The table sits under the graph (whose legend is at its foot), not over it.
        val table = compose.onNodeWithText("Hz").fetchSemanticsNode().positionInRoot.y
        val legend = compose.onAllNodesWithText("LEFT EAR")[0].fetchSemanticsNode().positionInRoot.y
        // A larger y is lower on the screen, so the table is below the graph's legend.
        assertTrue(table > legend)
        compose.onNodeWithText("SLIDERS").performClick()
        compose.onNodeWithText("Severe").assertExists()
        compose.onNodeWithText("CONTINUE").performClick()
        assertEquals(Screen.SaveProfile.route, host.route)
    }

    @Test
    fun savingStoresTheNamedProfileAsTheActiveOneAndOpensTheHearingAid() {
        val host = HearingTestHost(compose)
        host.show(Screen.Profiles.route)
        save(host, "Grandma", 3)

        assertEquals(Screen.HearingAid.route, host.route)
        val profile = stored("Grandma")
        assertEquals(3, profile.iconIndex)
        assertEquals(left.toList(), profile.dbsLeft!!.toList())
        assertEquals(right.toList(), profile.dbsRight!!.toList())
        // It is the active profile, kept across starts in the preferences.
        val prefs = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
        // Waits up to about one second for the main view model to clear selectedProfile after
        // saving.
        repeat(100) { if (host.main.selectedProfile.value != null) Thread.sleep(10) }
        assertEquals(profile.id.toString(), prefs.getString("SP Profile ID", null))
        assertEquals(profile.id, app.component.audioEffectsManagerProvider.get().profileFlow.value.id)
        assertNull(host.main.selectedProfile.value)
    }

    @Test
    fun anEmptyOrTakenNameBecomesTheFirstFreeProfileNumber() {
        // Takes the name Profile 1 before the host loads its list.
        runBlocking { dao.save(Profile(name = "Profile 1")) }
        val host = HearingTestHost(compose)
        loaded(host, 1)
        host.show(Screen.Profiles.route)
        // Profile 1 is taken, so the first free number makes this Profile 2.
        save(host, "Profile 1", 0)
        assertEquals(0, stored("Profile 2").iconIndex)
        // Waiting for both names in the list lets the next save see Profile 2 as taken.
        loaded(host, 2)
        save(host, "", 5)
        // An empty name takes the next free number, Profile 3.
        assertEquals(5, stored("Profile 3").iconIndex)
    }
}
