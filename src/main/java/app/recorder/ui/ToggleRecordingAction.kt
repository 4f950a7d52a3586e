/*
 * Delegates each invoke to the view model's toggleRecording and holds no state of its own.
 */
package app.recorder.ui

import presentation.viewmodel.RecorderViewModel

class ToggleRecordingAction(
    private val viewModel: RecorderViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleRecording()
    }
}
