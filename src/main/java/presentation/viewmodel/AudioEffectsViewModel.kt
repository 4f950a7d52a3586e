package presentation.viewmodel

import androidx.lifecycle.ViewModel
import audio2.AudioEffectsManager

/**
 * Manages UI state for audio effects settings
 */
class AudioEffectsViewModel(
    val audioEffectsManager: AudioEffectsManager,
) : ViewModel() {
    val formulaValueFlow = audioEffectsManager.formulaValueFlow

    val compressionFlow = audioEffectsManager.compressionFlow

    val freqCompFlow = audioEffectsManager.freqCompFlow

    val dynamicTresholdsFlow = audioEffectsManager.dynamicTresholdsFlow

    val lorranorMaskFlow = audioEffectsManager.lorranorMaskFlow

    val advancedTestFlow = audioEffectsManager.advancedTestFlow

    /**
     * The same flow as advancedTestFlow, exposed under a second name.
     */
    val advancedTestState = advancedTestFlow

    val balanceFlow = audioEffectsManager.balanceFlow

    val balanceState = balanceFlow

    val freqFlow = audioEffectsManager.freqFlow

    val freqState = freqFlow

    val ownVoiceFlow = audioEffectsManager.ownVoiceFlow

    val denoiserValueFlow = audioEffectsManager.denoiserValueFlow

    /**
     * Stores a new value (0..4) when it differs from the current one
     */
    fun setDenoiserValue(index: Int) {
        // Compared with the current denoiser level. An equal index writes nothing.
        if (index != denoiserValueFlow.value) {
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
