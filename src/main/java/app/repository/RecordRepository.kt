package app.repository

import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import kotlinx.coroutines.flow.StateFlow

/** The saved records: their list, saving a finished recording, deleting, and where to record to. */
interface RecordRepository {
    /** Told whether a record handed to saveRecord was stored. */
    interface Callback {
        fun onSuccess()

        fun onFailure()
    }

    fun observeRecords(): StateFlow<List<MicRecord>>

    /** Moves a finished recording into the records folder and stores it, on a thread of its own. */
    fun saveRecord(record: MicRecord, callback: Callback)

    fun delete(record: MicRecord): Boolean

    fun hasEnoughSpace(): Boolean

    /** The file the engine records into until the record is saved. */
    fun tempFilePath(): String
}
