package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class ShowMenuAction(private val viewModel: SpeechSettingsViewModel) : Function0<Unit> {

    /**
     * This only enables Vad. DismissMenuAction and the select actions disable it again.
     */
    override fun invoke() {
        viewModel.setLanguageMenuVisible(true)
    }
}
