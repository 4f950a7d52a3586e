package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class BalanceSliderListener(val state: AudioEffectsViewModel) : (Double) -> Unit {
    override fun invoke(value: Double) {
        // Skipped when the value equals the bass boost level; otherwise state, then preference.
        if (value.toDouble() != state.balanceFlow.value.toDouble()) {
            state.audioEffectsManager.balanceState.value = value.toDouble()
            state.audioEffectsManager.savePreference(value.toDouble(), "SP Balance")
        }
    }
}
