/*
 * Copies each recorder state it is given into the view model's recorderState flow.
 */
package presentation.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import recording.Recorder

class RecorderStateCollector(
    val viewModel: RecorderViewModel,
) : FlowCollector<Recorder.RecordingState> {
    override suspend fun emit(state: Recorder.RecordingState) {
        viewModel.recorderState.value = state
    }
}
