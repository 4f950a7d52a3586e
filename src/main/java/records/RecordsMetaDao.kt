package records

import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/** Where the saved records' details (title, length, date, uid, file, amplitudes) are kept. */
interface RecordsMetaDao {
    fun getAll(): List<MicRecord>

    /** True when the record was stored. */
    fun insert(record: MicRecord): Boolean

    /** Removes the record and its audio file; true when it was stored. */
    fun delete(record: MicRecord): Boolean
}
