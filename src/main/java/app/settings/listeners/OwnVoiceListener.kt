package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class OwnVoiceListener(val state: AudioEffectsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Live state changes first, then the same value is persisted.
        state.audioEffectsManager.ownVoiceState.value = enabled
        state.audioEffectsManager.saveFlag("SP Own Voice Flag", enabled)
    }
}
