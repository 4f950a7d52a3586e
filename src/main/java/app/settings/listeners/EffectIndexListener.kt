package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class EffectIndexListener(val state: AudioEffectsViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The index is passed straight through; nothing here checks its range.
        state.audioEffectsManager.setFormulaValue(value)
    }
}
