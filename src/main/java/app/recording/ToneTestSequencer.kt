package app.recording

import app.audio2.Ear
import app.audio2.ToneTrackPlayer
import kotlinx.coroutines.flow.MutableStateFlow
import android.os.Handler
import android.os.Looper
import s3.PlaybackState
import app.model.Profile

/**
 * Plays each of the frequencyCount frequencies on the left ear, then the same frequencies on the
 * right. Position runs from 0 to 15.
 */
class ToneTestSequencer {
    private val frequencyCount = 8
    var leftSkipped = false
    val stateFlow = MutableStateFlow<PlaybackState?>(null)
    val resultFlow = MutableStateFlow<Profile?>(null)

    var isStarted = false

    private val profile = Profile(
        leftValues = DoubleArray(frequencyCount),
        rightValues = DoubleArray(frequencyCount),
        testedEars = Profile.TestedEars.BOTH,
    )

    val player: ToneTrackPlayer = ToneTrackPlayer(
        object : ToneTrackPlayer.Listener {
            override fun onComplete(value: Double, frequencyIndex: Int, ear: Ear) {
                // A completed tone stores its value and moves to the next step. A cancelled tone
                // stores its value without advancing.
                if (ear == Ear.LEFT) profile.leftValues!![frequencyIndex] = value
                else profile.rightValues!![frequencyIndex] = value
                advance()
            }

            override fun onCancel(value: Double, frequencyIndex: Int, ear: Ear) {
                if (ear == Ear.LEFT) profile.leftValues!![frequencyIndex] = value
                else profile.rightValues!![frequencyIndex] = value
            }
        },
    )

    private var position = 0

    // The test screen reads these under the following names.
    var step by this::position
    val result get() = profile

    /**
     * Positions 0–7 are the left ear and 8–15 the right.
     */
    fun currentEar(): Ear = if (position / frequencyCount == 0) Ear.LEFT else Ear.RIGHT

    fun advance() {
        position += 1
        // every frequency has been tested on both ears
        if (position == frequencyCount * 2) {
            // After the 16th step, state resets and the filled profile is published.
            position = 0
            leftSkipped = false
            isStarted = false
            val last = player.playbackThread
            last?.interrupt()
            player.playbackThread = null
            // A stopped tone reports its value through the player's handler: once the thread has
            // ended, that report is queued, and the profile is published after it.
            last?.join()
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).post { resultFlow.value = profile }
            return
        }
        // Example: position 9 gives frequency index 1 on the right ear, shown as step 2.
        val freqIndex = position % frequencyCount
        val ear = currentEar()
        stateFlow.value = PlaybackState(freqIndex + 1, ear, leftSkipped)
        // The previous tone thread is interrupted before it is replaced, so only one tone plays at
        // a time.
        player.playbackThread?.interrupt()
        val thread = player.PlaybackThread(freqIndex, ear)
        player.playbackThread = thread
        thread.start()
    }

    /**
     * Restarts the current step without advancing.
     */
    fun playStep() {
        val freqIndex = position % frequencyCount
        val ear = currentEar()
        stateFlow.value = PlaybackState(freqIndex + 1, ear, leftSkipped)
        player.playbackThread?.interrupt()
        val thread = player.PlaybackThread(freqIndex, ear)
        player.playbackThread = thread
        thread.start()
    }
}
