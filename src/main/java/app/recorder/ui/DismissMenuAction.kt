package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class DismissMenuAction(private val viewModel: SpeechSettingsViewModel) : Function0<Unit> {

    /**
     * Clears both flags that ShowLanguageMenuAction and ShowFontMenuAction set.
     */
    override fun invoke() {
        viewModel.setLanguageMenuVisible(false)
        viewModel.setFontMenuVisible(false)
    }
}
