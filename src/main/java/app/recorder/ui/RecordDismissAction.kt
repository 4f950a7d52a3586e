/*
 * On invoke, sets the shared boolean state to false before handing the bound MicRecord to the
 * onRecordClick callback it was given.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

class RecordDismissAction(
    private val onRecordClick: (MicRecord) -> Unit,
    private val micRecord: MicRecord,
    private val recordingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        recordingState.value = false
        onRecordClick(micRecord)
    }
}
