package presentation.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import recording.Recorder as RecordingEngine

/**
 * Copies each recorder state into recorderState, and the latest one wins.
 */
class RecorderStateCollector(
    val viewModel: RecorderViewModel,
) : FlowCollector<RecordingEngine.RecordingState> {
    override suspend fun emit(state: RecordingEngine.RecordingState) {
        viewModel.recorderState.value = state
    }
}
