package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class CompressionValueListener(val state: AudioEffectsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The field, the observable state and the preference all get the same value.
        state.audioEffectsManager.compressionValue = value
        state.audioEffectsManager.compressionState.value = value
        state.audioEffectsManager.savePreference(value, "SP Compression Value")
    }
}
