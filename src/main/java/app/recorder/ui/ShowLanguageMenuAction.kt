package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class ShowLanguageMenuAction(private val viewModel: SpeechSettingsViewModel) : Function0<Unit> {

    /**
     * This only shows languages. DismissMenuAction and the select actions disable it again.
     */
    override fun invoke() {
        viewModel.setLanguageMenuVisible(true)
    }
}
