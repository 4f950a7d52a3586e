/*
 * Connects the recorder and the records repository to flows that the view reads. A listener is
 * attached at construction and detached in onCleared. It posts sample callbacks to the main thread
 * as SampleUpdateTask and turns start, finish and error callbacks into recordingResult codes. Two
 * viewModelScope coroutines copy the repository's record list on IO and the recorder's state on
 * Main through collector objects. toggleRecording chooses between pause, resume and a fresh start
 * from the current recorder state.
 */
package presentation.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.DectoneController
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import player.RecordPlayer
import recording.Recorder
import app.repository.RecordRepository

/**
 * Caches the microphone samples
 */
class RecorderViewModel(
    mediaManager: DectoneController,
    val recordsRepository: RecordRepository,
    val player: RecordPlayer,
) : ViewModel() {

    val recorder = mediaManager.getRecorder()
    val engine = mediaManager.getEngine()
    val recorderState = MutableStateFlow(Recorder.RecordingState.IDLE)
    val recorderStateFlow = recorderState.asStateFlow()
    /**
     * Stays -1 until the first recorder callback. After that it holds RECORDING_* codes 4 to 6,
     * which do not overlap the initialization codes 0, -1 and -2.
     */
    val recordingResult = MutableStateFlow(-1)
    val recordingResultFlow = recordingResult.asStateFlow()
    /**
     * Level 0 at time 0 until the first sample is posted.
     */
    val sample = MutableStateFlow(TimedLevel(0, 0L))
    val sampleFlow = sample.asStateFlow()
    val mainHandler = Handler(Looper.getMainLooper())
    val records = MutableStateFlow<List<MicRecord>>(emptyList())
    val recordsFlow = records.asStateFlow()
    val recordToDelete = MutableStateFlow<MicRecord?>(null)

    class TimedLevel(val level: Byte, val timestampMs: Long)

    /** The listener attached below, detached when the view model is cleared; the recorder outlives it. */
    private var recorderListener: Recorder.Listener? = null

    init {
        val recListener = object : Recorder.Listener {
            override fun onPaused() {}

            override fun onSample(timestampMs: Long, level: Byte) {
                // Each sample becomes its own task on the main looper, so the sample flow is
                // written on the main thread in arrival order.
                mainHandler.post(SampleUpdateTask(this@RecorderViewModel, level, timestampMs))
            }

            override fun onRecordStarted(record: MicRecord) {
                recordingResult.value = RECORDING_STARTED
            }

            override fun onRecordFinished(record: MicRecord) {
                recordingResult.value = RECORDING_STOPPED
            }

            override fun onError() {
                recordingResult.value = RECORDING_ERROR
            }
        }
        recorder.attachCallback(recListener)
        recorderListener = recListener

        viewModelScope.launch(Dispatchers.IO) {
            recordsRepository.observeRecords().collect(RecordsCollector(this@RecorderViewModel))
        }
        viewModelScope.launch(Dispatchers.Main) {
            recorder.observeState().collect(RecorderStateCollector(this@RecorderViewModel))
        }
    }

    override fun onCleared() {
        // Detaches the same listener instance that init attached.
        recorderListener?.let { recorder.detachCallback(it) }
    }

    companion object {
        // Initialization result
        const val INITIALIZATION_SUCCESS = 0
        const val INITIALIZATION_NO_STORAGE = -1
        const val INITIALIZATION_FAILED = -2

        // Recording result
        const val RECORDING_STARTED = 4
        const val RECORDING_STOPPED = 5
        const val RECORDING_ERROR = 6
    }

    /**
     * Pauses a recording in progress, resumes a paused one,
     * otherwise starts recording to a file.
     *
     * @return [INITIALIZATION_SUCCESS] on success,
     * [INITIALIZATION_NO_STORAGE] when the repository has no space,
     * [INITIALIZATION_FAILED] when recording to a file could not be started
     */
    fun toggleRecording(): Int {
        // RECORDING_TO_FILE pauses and PAUSED resumes, both without a storage check. Any other
        // state checks space first and then tries to route recording to a file.
        val state = recorder.getState()
        if (state == Recorder.RecordingState.RECORDING_TO_FILE) {
            recorder.pauseRecorder()
            return INITIALIZATION_SUCCESS
        }
        if (state == Recorder.RecordingState.PAUSED) {
            recorder.resumeRecorder()
            return INITIALIZATION_SUCCESS
        }
        if (!recordsRepository.hasEnoughSpace()) {
            return INITIALIZATION_NO_STORAGE
        }
        // A false from routeRecordToFile maps to INITIALIZATION_FAILED (-2), and a true maps to
        // INITIALIZATION_SUCCESS (0).
        return if (!recorder.routeRecordToFile()) INITIALIZATION_FAILED else INITIALIZATION_SUCCESS
    }
}
