/*
 * Sets the shared boolean state to false first, then passes the bound MicRecord to onRecordClick,
 * so the callback runs with the flag already cleared.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

class RecordClickAction(
    private val onRecordClick: (MicRecord) -> Unit,
    private val micRecord: MicRecord,
    private val recordingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        recordingState.value = false
        onRecordClick(micRecord)
    }
}
