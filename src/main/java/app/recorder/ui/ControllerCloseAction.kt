package app.recorder.ui

import presentation.viewmodel.RecorderViewModel

class ControllerCloseAction(
    private val controller: RecorderViewModel,
) : () -> Unit {
    override fun invoke() {
        // Each call forwards to toggleRecording on the view model and keeps no state here.
        controller.toggleRecording()
    }
}
