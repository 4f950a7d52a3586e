package recorder

import app.repository.RecordRepository
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/** Hands the store's answer on a record that RecorderController finished back to the controller. */
class RecordCallback(
    private val controller: RecorderController,
    private val record: MicRecord,
) : RecordRepository.Callback {
    override fun onSuccess() {
        controller.onRecordSaved(record)
    }

    override fun onFailure() {
        controller.onSaveFailed()
    }
}
