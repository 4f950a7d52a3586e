package app.recorder.ui

import presentation.viewmodel.SettingsViewModel2

class ShowDialogAction(private val viewModel: SettingsViewModel2) : Function0<Unit> {

    /**
     * This only enables auto start. DismissMenuAction and the select actions clear it.
     */
    override fun invoke() {
        viewModel.setAutoStartEnabled(true)
    }
}
