package app.recorder.ui

import presentation.viewmodel.SpeechSettingsViewModel

class ExpandRecognizerAction(
    private val viewModel: SpeechSettingsViewModel,

) : Function0<Unit> {

    /**
     * Each click calls togglePanelExpanded once and touches no other setting.
     */
    override fun invoke() {
        viewModel.togglePanelExpanded()
    }
}
