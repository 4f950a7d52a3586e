/*
 * Drives the tinnitus matching activity under Robolectric: a helper page, a test page whose start
 * button steps through TestState L1 to L4 and then to a result page, and the save and close paths.
 * setUp gives each test a fresh activity, which the test moves only through clicks, back presses
 * and single touch moves. After each of these the main looper is idled, so posted fragment
 * transactions and dialogs are in place before the asserts. Results are read back from view texts,
 * the tone generator, the preferences file and the engine's flow.
 */
package app.lorranor

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.audio2.Ear
import audio2.AudioEffectsManager
import com.algorithm.App
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorActivity
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestFragment
import com.algorithm.hearmoon.presentation.screens.lorranor.LorranorTestView
import com.google.gson.Gson
import com.media.hearmoon.R
import model.TinnitusProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The tinnitus activity as the app starts it: its view models and the engine from the app's object graph. */
@RunWith(RobolectricTestRunner::class)
class LorranorActivityTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val context: Context = app
    /**
     * The preferences file the save button writes to; read back to check the stored profile, or
     * that nothing was stored.
     */
    private val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    /**
     * Taken from the same app component the activity uses, so its flow shows what the save pushed
     * to the engine.
     */
    private val effects: AudioEffectsManager = app.component.audioEffectsManagerProvider.get()
    private lateinit var controller: ActivityController<LorranorActivity>
    /**
     * A getter, so every use reads the controller's current activity instead of one captured at
     * construction.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // setup() carries the activity through create, start and resume; the idle after it lets
        // the first page's posted transaction commit.
        controller = Robolectric.buildActivity(LorranorActivity::class.java).setup()
        idle()
    }

    @After
    fun tearDown() {
        (current() as? LorranorTestFragment)?.toneGenerator?.thread?.interrupt()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.container_fragment)
    /**
     * Idling after the click lets whatever the click posted run before the next assert, and the
     * non-null assertion makes a missing view fail at once.
     */
    private fun click(id: Int) { activity.findViewById<View>(id)!!.performClick(); idle() }
    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /** Touches the plot at a fraction of its width (frequency) and height (volume, 1 = top). */
    private fun drag(fx: Double, fy: Double) {
        val view = activity.findViewById<LorranorTestView>(R.id.lorranor_test_view)!!
        // The plot is treated as a square of side size, with the padding removed on both sides;
        // for size 1000 and padding 50, inner is 900.
        val inner = view.size - view.padding * 2
        val x = (view.padding + fx * inner).toFloat()
        // Height is measured up from the bottom padding, so fy 1 lands on the top edge; with size
        // 1000, padding 50 and fy 0.5, y = 1000 - 50 - 450 = 500.
        val y = (view.size - view.padding - fy * inner).toFloat()
        val t = SystemClock.uptimeMillis()
        // The test sends a lone ACTION_MOVE with no DOWN before it, and the asserts after each
        // drag show that this alone sets the tone.
        val event = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0)
        view.dispatchTouchEvent(event)
        // The event is returned to the framework's pool once dispatch has finished with it.
        event.recycle()
        idle()
    }

    @Test
    fun opensOnTheHelperPage() {
        assertTrue(current() is LorranorHelperFragment)
        assertEquals(context.getString(R.string.lorranor_helper_button), text(R.id.btn_lorranor_helper))
    }

    @Test
    fun bothEarsReachTheResultPageAndSaveStoresThem() {
        click(R.id.btn_lorranor_helper)
        val test = current() as LorranorTestFragment
        assertEquals("Start the test", text(R.id.btn_start_lorranor))

        click(R.id.btn_start_lorranor) // L1: left ear, 40..8000 Hz
        assertEquals(TestState.L1, test.testState)
        val left = test.toneGenerator.thread!!
        assertEquals(Ear.LEFT, left.ear)
        drag(0.25, 0.5) // 0.25 * 7960 + 40 = 2030 Hz, volume 50 = -50 dB
        assertEquals(2030.0, test.toneGenerator.activeTone!!.frequency, 0.0)
        assertEquals(-50.0, test.toneGenerator.activeTone!!.volumeDb, 0.0)

        click(R.id.btn_start_lorranor) // L2: 1030..3030 Hz
        assertEquals("Frequency: 2030 Hz", text(R.id.tv_frequency_lorranor))
        assertEquals("Volume: 50", text(R.id.tv_volume_lorranor))
        drag(0.5, 0.75) // 1030 + 0.5 * 2000 = 2030 Hz, volume 75

        click(R.id.btn_start_lorranor) // L3: right ear, 40..8000 Hz
        assertEquals(TestState.L3, test.testState)
        // Either case passes, because an interrupted thread may still be alive for a moment when
        // the ear switches.
        assertTrue(left.isInterrupted || !left.isAlive)
        assertEquals(Ear.RIGHT, test.toneGenerator.thread!!.ear)
        drag(0.75, 0.25) // 0.75 * 7960 + 40 = 6010 Hz

        click(R.id.btn_start_lorranor) // L4: 5010..7010 Hz
        drag(0.25, 0.5) // 5010 + 0.25 * 2000 = 5510 Hz, volume 50
        click(R.id.btn_start_lorranor) // COMPLETED
        assertTrue(current() is LorranorProfilesFragment)
        // Completing the test clears the generator's thread.
        assertNull(test.toneGenerator.thread)
        assertEquals("Frequency: 2030 Hz", text(R.id.tv_frequency_lorranor_profiles_l))
        // The left ear shows the L2 refinement (volume 75 at 2030 Hz), not the coarse L1 touch at
        // volume 50; the right shows the L4 touch at 5510 Hz.
        assertEquals("Volume: 75", text(R.id.tv_volume_lorranor_profiles_l))
        assertEquals("Frequency: 5510 Hz", text(R.id.tv_frequency_lorranor_profiles_r))
        assertEquals("Volume: 50", text(R.id.tv_volume_lorranor_profiles_r))

        click(R.id.btn_save_lorranor)
        val json = prefs.getString("SP Lorranor Freq", "")
        // The stored JSON decodes to left volume, left frequency, right volume and right
        // frequency, in the order the constructor is called here.
        assertEquals(TinnitusProfile(75, 2030.0, 50, 5510.0), Gson().fromJson(json, TinnitusProfile::class.java))
        // The engine's flow carries the very string that was stored, not a separately built copy.
        assertEquals(json, effects.lorranorFreqFlow.value)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skippingBothEarsGivesAnEmptyResult() {
        click(R.id.btn_lorranor_helper)
        click(R.id.btn_start_lorranor)
        assertEquals("Skip the left ear", text(R.id.tv_skip_lorranor))
        click(R.id.tv_skip_lorranor_layout)
        assertEquals(TestState.L3, (current() as LorranorTestFragment).testState)
        assertEquals("Skip the right ear", text(R.id.tv_skip_lorranor))
        click(R.id.tv_skip_lorranor_layout)
        // A second idle lets any work posted while the first idle ran finish before the page is
        // checked.
        idle()
        assertTrue(current() is LorranorProfilesFragment)
        // A skipped ear comes out as 0 Hz on the result page.
        assertEquals("Frequency: 0 Hz", text(R.id.tv_frequency_lorranor_profiles_l))
        assertEquals("Frequency: 0 Hz", text(R.id.tv_frequency_lorranor_profiles_r))
    }

    @Test
    fun leavingARunningTestAsksFirst() {
        click(R.id.btn_lorranor_helper)
        click(R.id.btn_start_lorranor)
        val test = current() as LorranorTestFragment
        // While a test runs, back raises a confirmation dialog instead of finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(!activity.isFinishing)
        // Confirming stops the tone thread and then finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(test.toneGenerator.thread)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingBeforeTheStartClosesAtOnce() {
        click(R.id.btn_lorranor_helper)
        // Before any test has started, close finishes the activity with no dialog.
        click(R.id.close_button)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingTheResultPageAsksFirst() {
        skipBothEarsToTheResultPage()
        idle()
        click(R.id.close_button)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button dismisses the dialog and keeps the page; the close pressed
        // afterwards asks again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(!activity.isFinishing)
        click(R.id.close_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(activity.isFinishing)
        // The read returns its fallback, so leaving without saving stores no profile under that
        // key.
        assertEquals("", prefs.getString("SP Lorranor Freq", ""))
    }

    @Test
    fun aPageThatLeavesTakesItsBackHandlingAlong() {
        skipBothEarsToTheResultPage()
        // The result page replaced the test page; with the result page gone too, back has no page
        // left to ask and closes the activity.
        activity.supportFragmentManager.beginTransaction().remove(current()!!).commitNow()
        // With no page left in the container, the back press reaches the activity's default
        // handling.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * Takes the helper page, starts the test and skips the left and then the right ear, which
     * leaves the result page current.
     */
    private fun skipBothEarsToTheResultPage() {
        click(R.id.btn_lorranor_helper)
        click(R.id.btn_start_lorranor)
        click(R.id.tv_skip_lorranor_layout)
        click(R.id.tv_skip_lorranor_layout)
    }
}
