package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class SelectIndexAction(private val viewModel: SpeechSettingsViewModel) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        // The index goes to setFontSize unchecked, then both flags are cleared as in
        // DismissMenuAction.
        val index = (value as Number).toInt()
        viewModel.setFontSize(index)
        viewModel.setLanguageMenuVisible(false)
        viewModel.setFontMenuVisible(false)
    }
}
