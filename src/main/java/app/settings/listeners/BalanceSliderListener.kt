/*
 * Handles balance slider moves by pushing changed values into the shared audio state and into
 * storage.
 */
package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

class BalanceSliderListener(val viewModel: AudioEffectsViewModel) : (Double) -> Unit {
    override fun invoke(value: Double) {
        // Equal values are ignored, so repeated callbacks write nothing.
        if (value != viewModel.balanceFlow.value) {
            viewModel.audioEffectsManager.balanceState.value = value
            viewModel.audioEffectsManager.savePreference(value, "SP Balance")
        }
    }
}
