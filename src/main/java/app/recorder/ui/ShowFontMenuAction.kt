package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class ShowFontMenuAction(private val viewModel: SpeechSettingsViewModel) : Function0<Unit> {

    /**
     * This only shows font sizes. DismissMenuAction and the select actions clear it.
     */
    override fun invoke() {
        viewModel.setFontMenuVisible(true)
    }
}
