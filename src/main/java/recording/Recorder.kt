package recording

import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import kotlinx.coroutines.flow.StateFlow

/**
 * The dictaphone: records the microphone through the engine's native recorder into a file, pauses
 * and resumes, and saves the record under a title. RecorderController is its implementation.
 */
interface Recorder {
    enum class RecordingState { IDLE, RECORDING_TO_BUFFER, RECORDING_TO_FILE, PAUSED }

    /** What the recorder tells its listener (the recorder view model). */
    interface Listener {
        /** Sampling stopped: the recording was paused, stopped or is being saved. */
        fun onPaused()

        /** Record length so far and the level of the latest sample (0 between samples, -1 silence). */
        fun onSample(timestampMs: Long, level: Byte)

        fun onRecordStarted(record: MicRecord)

        /** The record was stored under its title. */
        fun onRecordFinished(record: MicRecord)

        /** The record could not be stored. */
        fun onError()

        /** The record is handed to the store. */
        fun onSaving() {}
    }

    fun observeState(): StateFlow<RecordingState>

    /** Names the record being recorded and saves it. */
    fun setTitle(withName: String)

    /** The latest levels of the record, one byte each. */
    fun getAmplitudes(): ByteArray

    fun attachCallback(callback: Listener)

    /** Forgets [callback] if it is still the attached one. */
    fun detachCallback(callback: Listener)

    fun getState(): RecordingState

    fun pauseRecorder(): Boolean

    fun resumeRecorder(): Boolean

    /** Starts a new record into the store's temp file. */
    fun routeRecordToFile(): Boolean

    /** Ends the recording without saving it. */
    fun stopRecorder(): Boolean
}
