/*
 * Checks the quick test on its own screen under HearingTestHost. Each test taps START TEST, then
 * lets the rising tone play a chosen number of blocks through TrackTap before it answers. The
 * expected threshold is therefore TrackTap.level of those blocks plus the held one. hearAfter also
 * checks that the tone sounds on one channel only. A finished test leaves its result in
 * MainViewModel.selectedProfile and the host on TestResult. SKIP, BACK, system back and a volume
 * broadcast are each checked for which ears are tested, which frequency repeats, and stopping
 * without any result.
 */
package ui.hearingtest

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import app.model.Profile
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.viewmodel.QuickTestViewModel

/**
 * The quick test (HearingTestScreen, its QuickTestViewModel and ToneTestSequencer): a tone per
 * frequency rises from -100 to 0 dB, HEAR keeps the level it reached, 8 frequencies on the left ear,
 * then on the right.
 */
@RunWith(RobolectricTestRunner::class)
class QuickHearingTestTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val tap = TrackTap()
    private lateinit var host: HearingTestHost

    @Before
    fun setUp() {
        // Attached before the screen is shown, so the first tone block is already held.
        tap.attach()
        host = HearingTestHost(compose)
        host.show(Screen.HearingTest.route)
    }

    @After
    fun tearDown() {
        tap.detach()
        // The test's back stack entry exists only while its screen is current, so screenViewModel
        // is called only then. Interrupting the playback thread stops the tone, and the tap skips
        // that thread's blocks.
        if (host.route == Screen.HearingTest.route) sequencer().player.playbackThread?.interrupt()
    }

    /**
     * The view model comes from the HearingTest entry's store, so it is the same instance the
     * screen uses.
     */
    private fun sequencer() = host.screenViewModel<QuickTestViewModel>(Screen.HearingTest.route).testSequencer

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** Lets the current tone play [blocks] blocks, checks it sounds on [ear] only, and answers HEAR: its level is kept. */
    private fun hearAfter(blocks: Int, ear: String): Double {
        // The returned block's writer is still held, so it is what sounds at the moment of HEAR.
        val block = tap.playBlocks(blocks)
        val (played, silent) = if (ear == "left") TrackTap.left(block) to TrackTap.right(block) else TrackTap.right(block) to TrackTap.left(block)
        // Early blocks of the rising tone can round to silence, so the sounding check applies only
        // beyond 300 blocks; the other channel must be silent in every case.
        if (blocks > 300) assertTrue("the tone sounds on the $ear ear", TrackTap.peak(played) > 0)
        assertEquals("the other ear is silent", 0, TrackTap.peak(silent))
        click("HEAR")
        // +1 counts the held block, which was already written when HEAR stopped the tone.
        return TrackTap.level(blocks + 1)
    }

    @Test
    fun answersGiveTheLevelsHeardAndTheResultsOpen() {
        val audio = host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The test plays at full volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        click("START TEST")
        val left = DoubleArray(8) { i ->
            if (i == 5) {
                // 3 kHz is never heard: the tone runs out at full level.
                tap.playToEnd()
                compose.waitForIdle()
                0.0
            } else hearAfter(400 + 40 * i, "left")
        }
        // The right ear is answered after 700 − 30·i blocks, from 700 down to 490.
        val right = DoubleArray(8) { i -> hearAfter(700 - 30 * i, "right") }

        assertEquals(Screen.TestResult.route, host.route)
        val result = host.main.selectedProfile.value!!
        assertEquals(Profile.TestedEars.BOTH, result.testedEars)
        assertArrayEquals(left, result.dbsLeft, 1e-9)
        // The last tone's level is there too, though its tone was stopped by the last HEAR.
        assertArrayEquals(right, result.dbsRight, 1e-9)
        // The test is gone from the back stack.
        assertEquals(Screen.Profiles.route, compose.runOnIdle { host.nav.previousBackStackEntry?.destination?.route })
    }

    @Test
    fun skippingTheLeftEarTestsTheRightEarOnly() {
        click("START TEST")
        // Ten blocks make sure a tone is playing when SKIP is tapped.
        tap.playBlocks(10)
        click("SKIP")
        // Both ears may not be skipped: the right ear offers no skip.
        compose.onNodeWithText("SKIP").assertDoesNotExist()
        // 350 to 357 blocks: all past 300, so hearAfter checks that each tone sounds.
        val right = DoubleArray(8) { i -> hearAfter(350 + i, "right") }
        val result = host.main.selectedProfile.value!!
        assertEquals(Profile.TestedEars.ONLY_RIGHT, result.testedEars)
        assertArrayEquals(right, result.dbsRight, 1e-9)
        assertEquals(Screen.TestResult.route, host.route)
    }

    @Test
    fun skippingTheRightEarFinishesWithTheLeftEarOnly() {
        click("START TEST")
        val left = DoubleArray(8) { i -> hearAfter(320 + i, "left") }
        // Lets the right ear's first tone start before it is skipped.
        tap.playBlocks(5)
        click("SKIP")
        val result = host.main.selectedProfile.value!!
        assertEquals(Profile.TestedEars.ONLY_LEFT, result.testedEars)
        assertArrayEquals(left, result.dbsLeft, 1e-9)
        assertEquals(Screen.TestResult.route, host.route)
    }

    @Test
    fun backPlaysThePreviousFrequencyAgain() {
        click("START TEST")
        hearAfter(400, "left")
        hearAfter(500, "left")
        tap.playBlocks(30)
        click("BACK")
        val step = host.screenViewModel<QuickTestViewModel>(Screen.HearingTest.route).stimulusState.value!!
        // After two answers the step would be 3, and BACK goes to step 2, the second frequency,
        // whose value is dbsLeft[1].
        assertEquals(2, step.step)
        val again = hearAfter(450, "left")
        // The new answer replaces the earlier one at index 1, and the test moves on to step 3
        // again.
        assertEquals(again, sequencer().result.dbsLeft!![1], 1e-9)
        assertEquals(3, sequencer().stateFlow.value!!.step)
    }

    @Test
    fun backAsksAndStopsTheTest() {
        click("START TEST")
        tap.playBlocks(20)
        compose.runOnIdle { Espresso.pressBack() }
        compose.waitForIdle()
        compose.onNodeWithText("Stop the hearing test? The answers given so far are lost.").assertExists()
        click("OK")
        assertEquals(Screen.Profiles.route, host.route)
        // The tone stopped and no result came.
        assertEquals(0, tap.playToEnd())
        assertNull(host.main.selectedProfile.value)
    }

    @Test
    fun aVolumeChangeStopsTheTest() {
        click("START TEST")
        tap.playBlocks(20)
        // The platform's volume-change broadcast for the music stream with a new value of 4; the
        // test answers it by stopping.
        host.app.sendBroadcast(
            Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 4)
        )
        compose.waitForIdle()
        compose.onNodeWithText("The volume changed during the test, so the test was stopped. Keep the volume as it is and start again.").assertExists()
        click("OK")
        assertEquals(Screen.Profiles.route, host.route)
        // A stopped test leaves no selected profile.
        assertNull(host.main.selectedProfile.value)
    }
}
