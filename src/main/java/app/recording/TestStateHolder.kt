package app.recording

import app.audio2.Ear
import app.audio2.TestStimulus
import app.audio2.ToneFader
import app.model.Profile
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The advanced test's state: each of the 8 frequencies on the left ear, then the same frequencies on
 * the right, 16 steps in all. Each step's tone starts at [START_DB]; HearingTestAdvancedScreen
 * answers HEAR (10 dB quieter) or NOT HEAR (5 dB louder) through [toneFader] and stores the step's
 * threshold in [profile] at the second reversal, then calls [startTone] for the next step.
 */
class TestStateHolder {
    private val frequencyCount = 8

    /** The tone playing now, as the screen shows it; null before the first tone. */
    val stimulusState = MutableStateFlow<TestStimulus?>(null)
    val started = MutableStateFlow(false)
    /** The finished profile, published after the 16th step. */
    val profileState = MutableStateFlow<Profile?>(null)

    val toneFader = ToneFader()

    /** The current step, 1..16; 0 before the first tone and after the last. */
    var stepIndex = 0
    /**
     * Direction of the current run of answers: true while the level is being lowered after HEAR,
     * false while it is raised after NOT HEAR. A change of direction is a reversal.
     */
    var ascending = true
    var reversals = 0

    val profile = Profile(
        leftValues = DoubleArray(frequencyCount),
        rightValues = DoubleArray(frequencyCount),
        testedEars = Profile.TestedEars.BOTH,
    )

    /** Index into AppUtils.frequencies of the current step: steps 1–8 and 9–16 give 0–7. */
    fun currentIndex(): Int = (stepIndex - 1) % frequencyCount

    fun currentEar(): Ear = if (stepIndex <= frequencyCount) Ear.LEFT else Ear.RIGHT

    /**
     * Moves on to the next step and plays its tone at the start level. The reversal count starts
     * again, and the first NOT HEAR of the step counts as the first reversal.
     */
    fun startTone() {
        stepIndex += 1
        reversals = 0
        ascending = true
        val index = currentIndex()
        val ear = currentEar()
        toneFader.start(START_DB, index, ear)
        stimulusState.value = TestStimulus(START_DB + 90, index + 1, ear)
    }

    companion object {
        /** Attenuation of each step's first tone, shown as "50 Db". */
        const val START_DB = -40.0
    }
}
