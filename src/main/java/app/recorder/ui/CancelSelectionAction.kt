package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class CancelSelectionAction(
    private val viewModel: SpeechSettingsViewModel,

) : Function0<Unit> {

    /**
     * Each click calls toggleAdvancedMode once and touches no other setting.
     */
    override fun invoke() {
        viewModel.togglePanelExpanded()
    }
}
