package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class ShowDialogAction(private val viewModel: SpeechSettingsViewModel) : Function0<Unit> {

    /**
     * This only enables auto start. DismissMenuAction and the select actions clear it.
     */
    override fun invoke() {
        viewModel.setFontMenuVisible(true)
    }
}
