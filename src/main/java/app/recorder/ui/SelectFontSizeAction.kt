package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class SelectFontSizeAction(private val viewModel: SpeechSettingsViewModel) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        // The size goes to setFontSize unchecked, then both flags are cleared as in
        // DismissMenuAction.
        val size = (value as Number).toInt()
        viewModel.setFontSize(size)
        viewModel.setLanguageMenuVisible(false)
        viewModel.setFontMenuVisible(false)
    }
}
