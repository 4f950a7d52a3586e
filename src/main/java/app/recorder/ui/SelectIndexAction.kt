package app.recorder.ui

import presentation.viewmodel.SettingsViewModel2

class SelectIndexAction(private val viewModel: SettingsViewModel2) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        // The index goes to setFontSize unchecked, then both flags are cleared as in
        // DismissMenuAction.
        val index = (value as Number).toInt()
        viewModel.setFontSize(index)
        viewModel.setVadEnabled(false)
        viewModel.setAutoStartEnabled(false)
    }
}
