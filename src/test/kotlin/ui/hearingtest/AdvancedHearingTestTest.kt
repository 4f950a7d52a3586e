package ui.hearingtest

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.model.Profile
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.viewmodel.EffectsViewModel
import kotlin.math.pow

/**
 * The advanced test (HearingTestAdvancedScreen, EffectsViewModel, TestStateHolder, ToneFader): each
 * step's steady tone starts at -40 dB (shown as 50); HEAR lowers it 10 dB, NOT HEAR raises it 5 dB,
 * and the second reversal stores the last heard level less 2.5 dB as the step's threshold.
 */
@RunWith(RobolectricTestRunner::class)
class AdvancedHearingTestTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val tap = TrackTap()
    private lateinit var host: HearingTestHost

    @Before
    fun setUp() {
        tap.attach()
        host = HearingTestHost(compose)
        host.show(Screen.AdvancedHearingTest.route)
    }

    @After
    fun tearDown() {
        tap.detach()
        if (host.route == Screen.AdvancedHearingTest.route) holder().toneFader.stopForResult()
    }

    private fun holder() = host.screenViewModel<EffectsViewModel>(Screen.AdvancedHearingTest.route).repository

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun shows(level: String) = compose.onNodeWithText(level).assertExists()

    /** The tone after its quarter-second fade-in: the peak of the ear's channel and of the other one. */
    private fun steadyPeaks(ear: String): Pair<Int, Int> {
        val block = tap.playBlocks(30)
        tap.play()
        val left = TrackTap.peak(TrackTap.left(block))
        val right = TrackTap.peak(TrackTap.right(block))
        return if (ear == "left") left to right else right to left
    }

    private fun fullScale(db: Double) = 32767 * 10.0.pow(db / 20)

    @Test
    fun answersGiveEachStepsThresholdAndTheResultsOpen() {
        click("START TEST")
        shows("50 DB")
        val (played, silent) = steadyPeaks("left")
        assertEquals(fullScale(-40.0), played.toDouble(), 8.0)
        assertEquals(0, silent)
        // Left ear: HEAR a times, then NOT HEAR (first reversal), then HEAR (second reversal).
        val left = DoubleArray(8) { i ->
            val a = i % 5
            repeat(a) { click("HEAR") }
            click("NOT HEAR")
            click("HEAR")
            -40.0 - 10 * a + 5 - 2.5
        }
        val (right, leftSilent) = steadyPeaks("right")
        assertTrue(right > 0)
        assertEquals(0, leftSilent)
        // Right ear: NOT HEAR b times (the first is the first reversal), then HEAR.
        val rightThresholds = DoubleArray(8) { i ->
            val b = i % 4 + 1
            repeat(b) { click("NOT HEAR") }
            click("HEAR")
            -40.0 + 5 * b - 2.5
        }

        assertEquals(Screen.TestResult.route, host.route)
        val result = host.main.selectedProfile.value!!
        assertEquals(Profile.TestedEars.BOTH, result.testedEars)
        assertArrayEquals(left, result.dbsLeft, 1e-9)
        assertArrayEquals(rightThresholds, result.dbsRight, 1e-9)
        assertEquals(Screen.Profiles.route, compose.runOnIdle { host.nav.previousBackStackEntry?.destination?.route })
    }

    @Test
    fun hearLowersTenNotHearRaisesFiveAndTheSecondReversalStoresTheThreshold() {
        click("START TEST")
        click("HEAR")
        shows("40 DB")
        click("HEAR")
        shows("30 DB")
        click("NOT HEAR")
        shows("35 DB")
        click("NOT HEAR")
        shows("40 DB")
        // The fader plays the level shown: 40 above the -90 dB floor.
        assertEquals(fullScale(-50.0), steadyPeaks("left").first.toDouble(), 4.0)
        click("HEAR")
        assertEquals(-52.5, holder().profile.dbsLeft!![0], 1e-9)
        // The next frequency starts again at 50.
        shows("50 DB")
        assertEquals(2, holder().stimulusState.value!!.index)
        assertEquals(2, holder().stepIndex)
    }

    @Test
    fun aToneHeardAtTheQuietestLevelGivesMinus90() {
        click("START TEST")
        repeat(5) { click("HEAR") }
        shows("0 DB")
        click("HEAR")
        assertEquals(-90.0, holder().profile.dbsLeft!![0], 1e-9)
        assertEquals(2, holder().stepIndex)
    }

    @Test
    fun aToneMissedAtFullLevelGivesZero() {
        click("START TEST")
        repeat(8) { click("NOT HEAR") }
        shows("90 DB")
        click("NOT HEAR")
        assertEquals(0.0, holder().profile.dbsLeft!![0], 1e-9)
        shows("50 DB")
        assertEquals(2, holder().stepIndex)
    }
}
