package app.settings.listeners

import presentation.viewmodel.AudioEffectsViewModel

/** Stores the Advanced Test flag in preferences and updates its state. */
class AdvancedTestSwitchAction(
    private val viewModel: AudioEffectsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // apply() writes asynchronously, so the state below is set before the disk write finishes.
        viewModel.audioEffectsManager.prefs.edit().putBoolean("sp_advanced_test", value).apply()
        viewModel.audioEffectsManager.advancedTestState.value = value
    }
}
