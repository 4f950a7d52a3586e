/*
 * Plays microphone records through the player and mirrors the player's callbacks into two flows: a
 * playback state code for the view and the position in ms. Construction resets the engine, loads
 * the player with the picked age value and attaches the listener. onCleared stops the player,
 * unloads it and sets the output gain back to 0.0.
 */
package presentation.viewmodel

import androidx.lifecycle.ViewModel
import app.audio.DectoneController
import audio2.AudioEffectsManager
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import player.RecordPlayer

/**
 * Plays back records from the microphone
 */
class PlayerViewModel(
    val mediaManager: DectoneController,
    val player: RecordPlayer,
    val audioEffectsManager: AudioEffectsManager,
) : ViewModel() {

    val playbackState = MutableStateFlow(0)
    val playbackStateFlow = playbackState.asStateFlow()
    val positionMs = MutableStateFlow(0L)
    val positionMsFlow = positionMs.asStateFlow()
    val gainFlow = audioEffectsManager.outputGainFlow

    /**
     * While this is true, position callbacks are dropped. skipCount++ compares the old value, so
     * counts 0 to 50 pass. On the 52nd callback, 51 > 50, which clears both fields without writing
     * that position either.
     */
    var skipping = false
    var skipCount = 0

    init {
        mediaManager.engine.reset()
        player.load(audioEffectsManager.pickedAgeState.value)
        player.setListener(object : RecordPlayer.Listener {
            override fun onPosition(positionMs: Long) {
                if (skipping) {
                    if (skipCount++ > 50) {
                        skipping = false
                        skipCount = 0
                    }
                } else this@PlayerViewModel.positionMs.value = positionMs
            }

            override fun onState(state: Int) {
                // player events are mapped to the playback state codes of the view
                when (state) {
                    4 -> playbackState.value = 2

                    8 -> playbackState.value = 5

                    16 -> playbackState.value = 7

                    // If a current record exists, playRecord sets the state to 1 right away, so 8
                    // only stays when there is none. Player codes other than 4, 8, 16 and 128
                    // leave the state unchanged.
                    128 -> {
                        playbackState.value = 8
                        // play the current record again
                        player.currentRecord()?.let { playRecord(it) }
                    }
                }
            }
        })
    }

    override fun onCleared() {
        player.stop()
        player.load(null)
        audioEffectsManager.setOutputGain(0.0)
    }

    /** Output gain of the processed playback, from the player's gain slider. */
    fun setGain(gain: Float) {
        audioEffectsManager.setOutputGain(gain.toDouble())
    }

    /**
     * Starts playback of the given record
     */
    fun playRecord(record: MicRecord) {
        // The state is set before play, so any state the listener reports during play overwrites
        // this 1.
        playbackState.value = 1
        player.play(record)
    }
}
