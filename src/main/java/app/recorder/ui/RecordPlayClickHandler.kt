/*
 * Wraps a record callback so each play click passes the record straight through.
 */
package app.recorder.ui

import com.algorithm.hearmoon.domain.recorder.model.MicRecord

class RecordPlayClickHandler(
    private val callback: (MicRecord) -> Unit
) : (MicRecord) -> Unit {

    override fun invoke(record: MicRecord) {
        callback(record)
    }
}
