/*
 * Serializable description of one microphone recording: title, duration, timestamp, identifiers,
 * file location and amplitude bytes.
 */
package com.algorithm.hearmoon.domain.recorder.model

import java.io.Serializable

data class MicRecord(
    var title: String = "",
    var length: Long = 0,
    var date: Long = 0,
    var uid: String = "",
    var fileName: String = "",
    var path: String = "",
    var amplitudes: ByteArray = ByteArray(0)
) : Comparable<MicRecord>, Serializable {

    /**
     * Ordering uses only `date`, ascending. Two records with equal dates compare as 0 even when
     * every other field differs.
     */
    override fun compareTo(other: MicRecord): Int {
        return when {
            date < other.date -> -1
            date > other.date -> 1
            else -> 0
        }
    }

    /**
     * Amplitudes are printed as their count, so a large array does not flood logs.
     */
    override fun toString(): String {
        return "Record{" +
                "Title='" + title + '\'' +
                ", Length=" + length +
                ", Date=" + date +
                ", UID='" + uid + '\'' +
                ", FileName='" + fileName + '\'' +
                ", Path='" + path + '\'' +
                ", Amplitudes = " + amplitudes.size +
                '}'
    }
}
