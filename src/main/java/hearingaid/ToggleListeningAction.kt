package hearingaid

import presentation.viewmodel.SettingsViewModel2

class ToggleListeningAction(private val viewModel: SettingsViewModel2) : () -> Unit {
    override fun invoke() {
        viewModel.toggleNightMode()
        // The flag is read after toggling: when on, the model loads; when off, the recognizer
        // resets.
        if (viewModel.nightModeEnabledFlow.value) {
            viewModel.loadModel(false)
        } else {
            viewModel.resetRecognizer()
        }
    }
}
