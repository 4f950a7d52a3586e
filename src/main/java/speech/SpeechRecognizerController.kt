package speech

import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import app.recognition.RecognizedText
import app.speech.RecognizerDownloader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evnovio.petralex.BufferCallback
import org.vosk.android.RecognitionListener
import org.vosk.android.SpeechStreamService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.vosk.Model
import org.vosk.Recognizer
import recorder.Recorder
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

/**
 * Exposes recognition state as read-only flows. Results pile up across sessions, and each one is
 * stamped with the seconds counter at the moment it arrives.
 */
class SpeechRecognizerController(
    val audioSource: Recorder,
    private val recognizerDownloader: RecognizerDownloader
) {
    var stream: RecognitionStream? = null
    var model: Model? = null
    private var streamService: SpeechStreamService? = null
    /**
     * Counts seconds since the current session began. It ticks on the main looper and is reset to
     * zero when a session starts or stops.
     */
    var elapsedSeconds = 0

    private val _recognitionResults = MutableStateFlow<List<RecognizedText>>(emptyList())
    val recognitionResults = _recognitionResults.asStateFlow()

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms, so it keeps ticking until removeCallbacks is called with this
     * same instance.
     */
    val elapsedTimeUpdater = object : Runnable {
        override fun run() {
            elapsedSeconds++
            mainHandler.postDelayed(this, 1000)
        }
    }

    val resultListener: RecognitionListener = RecognitionResultListener()

    private val _isModelLoaded = MutableStateFlow(false)
    val isModelLoaded = _isModelLoaded.asStateFlow()

    private val _auxiliaryFlag = MutableStateFlow(false)
    val auxiliaryFlag = _auxiliaryFlag.asStateFlow()

    val running = MutableStateFlow(false)
    val isRunning = running.asStateFlow()

    private val _modelUnpacked = MutableStateFlow(false)
    val modelUnpacked = _modelUnpacked.asStateFlow()

    /** Kept by SpeechSettingsViewModel.loadModel(false) while it observes [audioSource]'s state. */
    var stateObserver: Observer<Recorder.State>? = null

    fun onModelLoaded(loadedModel: Model) {
        model = loadedModel
        _isModelLoaded.value = true
    }

    /** The model could not be loaded: nothing can be recognised until another one is. */
    fun onModelError(e: IOException) {
        model = null
        _isModelLoaded.value = false
    }

    /** The model is not on the device: its archive is downloaded, then unpacked by UnzipWorker. */
    fun downloadModel(modelName: String) {
        recognizerDownloader.download(modelName)
    }

    /** Live recognition runs while the audio source is recognising. */
    fun onSourceStateChanged(state: Recorder.State) {
        running.value = state == Recorder.State.RECOGNISING
    }

    fun clearResult() {
        _recognitionResults.value = emptyList()
    }

    fun recognizeWavFile(audioFile: File) {
        // A file recognised before stops first, so one worker adds results and one updater ticks.
        streamService?.stop()
        mainHandler.removeCallbacks(elapsedTimeUpdater)
        // Resetting here makes result timestamps for this file count from its start.
        elapsedSeconds = 0
        mainHandler.post(elapsedTimeUpdater)
        try {
            val inputStream = FileInputStream(audioFile)
            // Skip the 44-byte file header
            if (inputStream.skip(44L) != 44L) {
                // If fewer than 44 bytes were skipped, the file ends before any audio data.
                inputStream.close()
                throw IOException("File too short")
            }

            // Nothing is started until onModelLoaded has supplied a model.
            model?.let { model ->
                // The record was converted to a WAV file at this rate (PlayerScreen).
                val service = SpeechStreamService(
                    Recognizer(
                        model,
                        WAV_SAMPLE_RATE
                    ),
                    inputStream,
                    WAV_SAMPLE_RATE
                )
                streamService = service
                service.start(resultListener)
                running.value = true
            }
            if (model == null) inputStream.close()
        } catch (e: IOException) {
            // Nothing is recognised, so the seconds stop.
            mainHandler.removeCallbacks(elapsedTimeUpdater)
        }
    }

    fun setEnabled(enabled: Boolean) = setModelUnpacked(enabled)

    fun setModelUnpacked(state: Boolean) {
        _modelUnpacked.value = state
    }

    /**
     * Teardown runs only while the recorder reports RECOGNISING, but running is cleared in
     * every case.
     */
    fun stopSource() {
        if (audioSource.state.value == Recorder.State.RECOGNISING) {
            mainHandler.removeCallbacks(elapsedTimeUpdater)
            elapsedSeconds = 0
            audioSource.stop()
            audioSource.setCallback(null)
            stream?.let { currentStream ->
                currentStream.executor.shutdown()
                // Clearing stream makes AudioCallback drop later buffers instead of
                // submitting them to the shut-down executor.
                stream = null
            }
        }
        running.value = false
    }

    /** Ends the live stream, also when the source was not recognising. */
    fun closeStream() {
        stream?.executor?.shutdown()
        stream = null
    }

    /**
     * Does nothing unless running is true.
     */
    fun stopRecognition() {
        if (running.value) {
            mainHandler.removeCallbacks(elapsedTimeUpdater)
            elapsedSeconds = 0
            streamService?.let { service ->
                // Interrupts the worker and waits until it has exited.
                service.stop()
                streamService = null
            }
            running.value = false
        }
    }

    companion object {
        const val WAV_SAMPLE_RATE = 44100f

        /**
         * The device's output sample rate, at which the engine delivers microphone buffers; 48000 when
         * the device does not report one, as in DectoneNdk.
         */
        fun sampleRate(): Float {
            val rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)
            return if (rate > 0) rate.toFloat() else 48000f
        }
    }

    /**
     * onResult and onFinalResult handle a result the same way: blank text is dropped, anything else is appended with
     * a timestamp.
     */
    private inner class RecognitionResultListener : RecognitionListener {
        override fun onResult(result: String) {
            val capitalized = capitalizeResult(result)
            if (capitalized.isBlank()) return

            // A new list is assigned so StateFlow sees a changed value. Changing the same list in
            // place would not emit.
            val currentList = _recognitionResults.value.toMutableList()
            currentList.add(
                RecognizedText(formatDuration(elapsedSeconds), capitalized)
            )
            _recognitionResults.value = currentList
        }

        override fun onFinalResult(result: String) {
            val capitalized = capitalizeResult(result)
            if (capitalized.isBlank()) return

            val currentList = _recognitionResults.value.toMutableList()
            currentList.add(
                RecognizedText(formatDuration(elapsedSeconds), capitalized)
            )
            _recognitionResults.value = currentList
        }

        override fun onTimeout() {}
        override fun onError(e: Exception?) {}
        override fun onPartialResult(partialResult: String) {}
    }

    /**
     * Queues each buffer as a task on the current stream's executor. Buffers are dropped while
     * stream is null.
     */
    inner class AudioCallback : BufferCallback {
        override fun onBufferChanged(bufferSize: Int, buffer: ShortArray) {
            stream?.let { currentStream ->
                val runnable = RecognitionTask(currentStream, bufferSize, buffer)
                currentStream.executor.submit(runnable)
            }
        }
    }

    /**
     * Hours appear only from 3600 seconds up: 75 gives "01:15", and 3725 gives "01:02:05".
     */
    private fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, remainingSeconds)

        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, remainingSeconds)

        }
    }

    /**
     * Reads the "text" field of the JSON result and upper-cases its first character if it is lower
     * case. Empty text is returned unchanged.
     */
    private fun capitalizeResult(result: String): String {
        var string = Gson().fromJson(result, JsonObject::class.java).get("text").asString
        if (string.isNotEmpty()) {
            string = (string[0].takeIf { it.isLowerCase() }?.let {
                it.uppercase(Locale.getDefault())
            } ?: string.substring(0, 1)) + string.substring(1)
        }
        return string
    }
}
