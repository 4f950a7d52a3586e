/*
 * Writes the own-voice toggle into the shared state and saves the flag on every call, with no
 * purchase check.
 */
package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class OwnVoiceListener(val viewModel: AudioEffectsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.audioEffectsManager.ownVoiceState.value = enabled
        viewModel.audioEffectsManager.saveFlag("SP Own Voice Flag", enabled)
    }
}
