/*
 * Passes each selected index unchanged to the audio effects manager's setFormulaValue.
 */
package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class EffectIndexListener(val viewModel: AudioEffectsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.audioEffectsManager.setFormulaValue(value)
    }
}
