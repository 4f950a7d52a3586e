/*
 * Maps one tone slider value onto opposed bass and treble. Frequency and treble take the value,
 * bass takes its negation, and all three are saved.
 */
package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class ToneSliderListener(val viewModel: AudioEffectsViewModel) : (Double) -> Unit {
    override fun invoke(value: Double) {
        // Only a value that differs from the current value of freqFlow leads to any writes.
        if (value != viewModel.freqFlow.value) {
            viewModel.audioEffectsManager.freqState.value = value
            // Bass follows the inverse of the tone value.
            viewModel.audioEffectsManager.bassState.value = -value
            // For value 3.0, bass is stored as -3.0, while treble and frequency are stored as 3.0.
            viewModel.audioEffectsManager.savePreference(-value, "SP Bass")
            viewModel.audioEffectsManager.bassState.value = -value
            viewModel.audioEffectsManager.trebleState.value = value
            viewModel.audioEffectsManager.savePreference(value, "SP Treb")
            viewModel.audioEffectsManager.trebleState.value = value
            viewModel.audioEffectsManager.savePreference(value, "SP Freq")
            viewModel.audioEffectsManager.savePreference(-value, "SP Bass")
            viewModel.audioEffectsManager.savePreference(value, "SP Treb")
        }
    }
}
