package app.sort

import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * Orders the record list by date, oldest first (MicRecord's own order), the order in which the
 * stored records are loaded.
 */
class RecordComparator : Comparator<MicRecord> {
    override fun compare(first: MicRecord, second: MicRecord): Int = first.compareTo(second)
}
