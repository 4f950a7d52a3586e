package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class ToneSliderListener(val state: AudioEffectsViewModel) : (Double) -> Unit {
    override fun invoke(value: Double) {
        // Runs only when the new value differs from the virtualizer level. Bass is stored negated
        // and treble as given, so 3.0 yields bass -3.0 and treble 3.0.
        if (value.toDouble() != state.freqFlow.value.toDouble()) {
            state.audioEffectsManager.freqState.value = value.toDouble()
            // Bass follows the inverse of the tone value.
            state.audioEffectsManager.bassState.value = -value.toDouble()
            state.audioEffectsManager.savePreference(-value.toDouble(), "SP Bass")
            state.audioEffectsManager.bassState.value = -value.toDouble()
            state.audioEffectsManager.trebleState.value = value.toDouble()
            state.audioEffectsManager.savePreference(value.toDouble(), "SP Treb")
            state.audioEffectsManager.trebleState.value = value.toDouble()
            state.audioEffectsManager.savePreference(value.toDouble(), "SP Freq")
            state.audioEffectsManager.savePreference(-value.toDouble(), "SP Bass")
            state.audioEffectsManager.savePreference(value.toDouble(), "SP Treb")
        }
    }
}
