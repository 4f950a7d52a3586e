/*
 * Toggles the speech panel and then reads its new visibility: a shown panel loads the model, and a
 * hidden one resets the recognizer.
 */
package hearingaid

import presentation.viewmodel.SpeechSettingsViewModel

class ToggleListeningAction(private val viewModel: SpeechSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSpeechPanel()
        if (viewModel.speechPanelVisibleFlow.value) {
            viewModel.loadModel(false)
        } else {
            viewModel.resetRecognizer()
        }
    }
}
