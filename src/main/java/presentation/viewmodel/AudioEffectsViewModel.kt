package presentation.viewmodel

import androidx.lifecycle.ViewModel
import audio2.AudioEffectsManager

/**
 * Manages UI state for audio effects settings
 */
class AudioEffectsViewModel(
    val audioEffectsManager: AudioEffectsManager,
) : ViewModel() {
    val reverbLevelFlow = audioEffectsManager.formulaValueFlow

    val echoLevelFlow = audioEffectsManager.compressionFlow

    val chorusLevelFlow = audioEffectsManager.freqCompFlow

    val flangerLevelFlow = audioEffectsManager.dynamicTresholdsFlow

    val pitchShiftFlow = audioEffectsManager.lorranorMaskFlow

    val equalizerEnabledFlow = audioEffectsManager.advancedTestFlow

    /**
     * The same flow as equalizerEnabledFlow, exposed under a second name.
     */
    val advancedTestState = equalizerEnabledFlow

    val bassBoostLevel = audioEffectsManager.balanceFlow

    val balanceState = bassBoostLevel

    val virtualizerLevel = audioEffectsManager.freqFlow

    val freqState = virtualizerLevel

    val volumeBoostLevel = audioEffectsManager.ownVoiceFlow

    val presetIndexFlow = audioEffectsManager.denoiserValueFlow

    /**
     * Stores a new value (0..4) when it differs from the current one
     */
    fun setPresetIndex(index: Int) {
        // Compared with the current denoiser level. An equal index writes nothing.
        if (index != presetIndexFlow.value) {
            // Only 0..4 pass through unchanged. Any other index throws IllegalStateException
            // before anything is stored.
            val value = when (index) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> throw IllegalStateException()
            }
            audioEffectsManager.denoiserValue = value
        }
    }
}
