package app.recorder.ui

import presentation.viewmodel.SettingsViewModel2

class DismissMenuAction(private val viewModel: SettingsViewModel2) : Function0<Unit> {

    /**
     * Clears both flags that ShowMenuAction and ShowDialogAction set.
     */
    override fun invoke() {
        viewModel.setVadEnabled(false)
        viewModel.setAutoStartEnabled(false)
    }
}
