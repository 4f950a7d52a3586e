package app.recorder.ui

import presentation.viewmodel.SettingsViewModel2

class ShowMenuAction(private val viewModel: SettingsViewModel2) : Function0<Unit> {

    /**
     * This only enables Vad. DismissMenuAction and the select actions disable it again.
     */
    override fun invoke() {
        viewModel.setVadEnabled(true)
    }
}
