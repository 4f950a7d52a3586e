package app.recorder.ui

import presentation.viewmodel.SettingsViewModel2

class CancelSelectionAction(
    private val viewModel: SettingsViewModel2,

) : Function0<Unit> {

    /**
     * Each click calls toggleAdvancedMode once and touches no other setting.
     */
    override fun invoke() {
        viewModel.toggleAdvancedMode()
    }
}
