/*
 * Runs the main activity under Robolectric and Compose testing over two profiles stored in the
 * app's database, then checks the profile list, choosing, deleting and comparing against the
 * engine, the DAO and preferences. The profiles are saved in the init block before the fields that
 * take the DAO, engine and processor from the component. start() writes the preferences, launches
 * with the profile extra, waits for the newest profile to become active and opens the list.
 * waitFor bridges the gap between the main looper and Compose by alternately idling both and
 * polling a check. screenshot draws the window into a bitmap, writes it as a PNG and returns it
 * for pixel checks.
 */
package app.navigation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.algorithm.App
import app.model.Profile
import app.profile.ProfileState
import app.profile.ProfileType
import app.theme.AppColors
import java.io.File
import kotlinx.coroutines.runBlocking
import com.algorithm.hearmoon.presentation.MainActivity
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import presentation.viewmodel.HearingAidViewModel
import presentation.viewmodel.MainViewModel

/**
 * The profiles, compare and compare-graph screens reached from the app's start (the hearing aid's
 * profile row leads to the list once the review is done), over two profiles saved in the app's database.
 */
@RunWith(RobolectricTestRunner::class)
class ProfilesScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    private val component = (context as App).component
    /**
     * The two curves sit flat at different levels, so choosing one is visible in the engine's
     * options, and Beta's dateCreate is the later of the two.
     */
    private val alpha = Profile(DoubleArray(8) { -45.0 }, DoubleArray(8) { -52.0 }, "Alpha", 1, dateCreate = 1_700_000_000)
    private val beta = Profile(DoubleArray(8) { -63.0 }, DoubleArray(8) { -74.0 }, "Beta", 2, dateCreate = 1_800_000_000)

    /**
     * Property initializers and init blocks run in the order written, so with runBlocking both
     * saves are done before dao and the fields below are set.
     */
    init {
        // Saved before the object graph reads the active profile.
        runBlocking { component.profileDaoProvider.get().let { it.save(alpha); it.save(beta) } }
    }

    private val dao = component.profileDaoProvider.get()
    private val effects = component.audioEffectsManagerProvider.get()
    private val appState = component.appStateManagerProvider.get()
    /**
     * The processor of the engine; it is read for the current profile and the per-ear band options
     * that choosing a profile sets.
     */
    private val ndk = component.mediaManagerFactory.get().processor()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var mainViewModel: MainViewModel

    @After
    fun close() = scenario.close()

    private fun waitFor(what: String, check: () -> Boolean) {
        // At most 200 rounds with a 20 ms sleep, so at least about four seconds pass before the
        // AssertionError naming the awaited condition.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    private fun start() {
        // After the first run, with the review done; the profile notification opens the hearing aid.
        prefs.edit().putBoolean("sp_first_run", false).putBoolean("sp_need_review", false).commit()
        scenario = ActivityScenario.launch(Intent(context, MainActivity::class.java).putExtra("from_service", "key_intent_profile"))
        // Runs main-looper tasks posted up to four seconds ahead, which launch schedules with
        // delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Kept for the compare test, which reads the pair the graph screen was opened with.
        scenario.onActivity { mainViewModel = it.getMainViewModel() }
        // The active profile once the stored one is read: with none stored, the newest, Beta.
        waitFor("stored profile loaded") { effects.profileFlow.value.id == beta.id }
        // The hearing aid's profile row; the list counts as shown once a node with Alpha's name
        // exists.
        compose.onNodeWithText("Profile").performClick()
        waitFor("list shown") { compose.onAllNodesWithText("Alpha").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun screenshot(name: String): Bitmap {
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idle()
        lateinit var shot: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Software-draws the whole window into an ARGB bitmap of its current size.
            shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        // The file goes under target/, relative to the working directory of the test run.
        File("target/$name.png").outputStream().use { out -> shot.compress(Bitmap.CompressFormat.PNG, 100, out) }
        return shot
    }

    @Test
    fun listShowsBothAndChoosingMakesOneActiveInTheEngine() {
        start()
        compose.onNodeWithText("Alpha").assertExists()
        compose.onNodeWithText("Beta").assertExists()
        // dateCreate is stored in seconds, so the expected label formats Alpha's value times 1000
        // as milliseconds in day/month/year.
        compose.onNodeWithText("Created " + java.text.SimpleDateFormat("dd/MM/yyyy").format(1_700_000_000_000L)).assertExists()
        screenshot("profiles-list")

        compose.onNodeWithText("Alpha").performClick()
        waitFor("alpha active") { effects.profileFlow.value.id == alpha.id }
        // The choice is persisted as the profile id written as a string.
        assertEquals(alpha.id.toString(), prefs.getString("SP Profile ID", null))
        assertEquals(alpha.id, ndk.currentProfile!!.id)
        // Both ears' bands must equal the profile's arrays exactly, with a delta of 0.
        assertArrayEquals(alpha.dbsLeft, ndk.options.left, 0.0)
        assertArrayEquals(alpha.dbsRight, ndk.options.right, 0.0)
        // Alpha is now the marked one: a second tap opens its options.
        compose.onNodeWithText("Alpha").performClick()
        compose.onNodeWithText("DELETE").assertExists()
        screenshot("profiles-chosen")
        // The toolbar's close goes back to the hearing aid.
        compose.onAllNodes(hasContentDescription("") and hasClickAction()).onLast().performClick()
        waitFor("hearing aid") { compose.onAllNodesWithText("START HEARING AID").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun deleteAsksFirstThenRemovesAndStopsTheAid() {
        start()
        // Sets a custom profile as on and starts processing through a view model from the
        // component's factory, so the delete has a running aid to stop.
        appState.state.value = ProfileState.ProfileOn(ProfileType.Custom)
        component.createFactory().create(HearingAidViewModel::class.java).startProcessing()
        waitFor("aid on") { effects.isRunning.value }

        compose.onNodeWithText("Beta").performClick()
        compose.onNodeWithText("DELETE").performClick()
        compose.onNodeWithText("Delete this profile?").assertExists()
        screenshot("profiles-delete-dialog")
        // Opening the dialog alone changes nothing: both rows stay in the database and the aid
        // keeps running.
        assertEquals(2, runBlocking { dao.getAll() }.size)
        assertTrue(effects.isRunning.value)

        compose.onNodeWithText("YES").performClick()
        waitFor("beta deleted") { runBlocking { dao.getAll() }.map { it.name } == listOf("Alpha") }
        // Deleting Beta, the active profile, makes Alpha active, and the asserts that follow check
        // that the aid is no longer running.
        waitFor("alpha active") { effects.profileFlow.value.id == alpha.id }
        assertFalse(effects.isRunning.value)
        waitFor("list updated") { compose.onAllNodesWithText("Beta").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Alpha").assertExists()
        // Alpha alone is left: its options (the row's, still open or opened by a tap) offer delete but no compare.
        if (compose.onAllNodesWithText("DELETE").fetchSemanticsNodes().isEmpty()) compose.onNodeWithText("Alpha").performClick()
        compose.onNodeWithText("DELETE").assertExists()
        // With one profile left, no clickable compare option exists.
        compose.onNode(hasText("COMPARE PROFILES") and hasClickAction()).assertDoesNotExist()
    }

    @Test
    fun compareShowsBothCurves() {
        start()
        compose.onNodeWithText("Beta").performClick()
        compose.onNode(hasText("COMPARE PROFILES") and hasClickAction()).performClick()
        waitFor("compare screen") { compose.onAllNodesWithText("Select a profile to compare with").fetchSemanticsNodes().isNotEmpty() }
        // The active profile pinned on top only; the pick list holds the other.
        compose.onAllNodesWithText("Beta").assertCountEquals(1)
        // Nothing picked: COMPARE stays here.
        compose.onNode(hasText("COMPARE PROFILES") and hasClickAction()).performClick()
        compose.onNodeWithText("Select a profile to compare with").assertExists()

        compose.onNodeWithText("Alpha").performClick()
        // The pick list's rows are locked: a second tap on the pick opens no options.
        compose.onNodeWithText("Alpha").performClick()
        compose.onNodeWithText("DELETE").assertDoesNotExist()
        screenshot("compare-pick")
        compose.onNode(hasText("COMPARE PROFILES") and hasClickAction()).performClick()
        waitFor("graph screen") { compose.onAllNodesWithText("DONE").fetchSemanticsNodes().isNotEmpty() }
        // The first of the pair is the active profile pinned on top, Beta; the second is the one
        // picked, Alpha.
        assertEquals(beta.id, mainViewModel.pendingPair.value.first!!.id)
        assertEquals(alpha.id, mainViewModel.pendingPair.value.second!!.id)
        // Each name appears twice in capitals on the graph screen.
        compose.onAllNodesWithText("BETA").assertCountEquals(2)
        compose.onAllNodesWithText("ALPHA").assertCountEquals(2)
        val shot = screenshot("compare-graph")
        val left = AppColors.chartLeft.toArgb()
        // Collects the rows holding more than 20 pixels of exactly the left-ear chart colour;
        // anti-aliased edge pixels do not match.
        val rows = (0 until shot.height).filter { y -> (0 until shot.width).count { shot.getPixel(it, y) == left } > 20 }
        // Two left-ear curves (solid Beta, dashed Alpha), apart from each other.
        assertTrue("rows $rows", rows.isNotEmpty() && rows.max() - rows.min() > 10)

        compose.onNodeWithText("SLIDERS").performClick()
        screenshot("compare-sliders")
        // The second node with this text is scrolled into view before the table screenshot.
        compose.onAllNodesWithText("8kHz")[1].performScrollTo()
        screenshot("compare-table")
        // DONE leaves the graph screen, and the list is recognised by its NEW PROFILE button.
        compose.onNodeWithText("DONE").performScrollTo().performClick()
        waitFor("back on the list") { compose.onAllNodesWithText("NEW PROFILE").fetchSemanticsNodes().isNotEmpty() }
    }
}
