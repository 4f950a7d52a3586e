/*
 * Applies a compression slider value by setting the manager's field and its observable state, then
 * saving it; every call writes, even for an unchanged value.
 */
package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class CompressionValueListener(val viewModel: AudioEffectsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.audioEffectsManager.compressionValue = value
        viewModel.audioEffectsManager.compressionState.value = value
        viewModel.audioEffectsManager.savePreference(value, "SP Compression Value")
    }
}
