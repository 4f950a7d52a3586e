package speech

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.colorspace.d_2
import app.recognition.RecognizedText
import app.speech.RecognizerDownloader
import com.algorithm.App
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evnovio.petralex.BufferCallback
import ka.a_2
import ka.c_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.vosk.Model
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
    private val recognitionService: Recorder,
    private val modelLoader: RecognizerDownloader
) {
    var recognizer: Recognizer? = null
    private var model: Model? = null
    private var recognitionThread: c_2? = null
    /**
     * Counts seconds since the current session began. It ticks on the main looper and is reset to
     * zero when a session starts or stops.
     */
    private var currentSessionStartElapsedTime = 0

    var colorSpace: d_2? = null

    private val _recognitionResults = MutableStateFlow<List<RecognizedText>>(emptyList())
    val recognitionResults = _recognitionResults.asStateFlow()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms, so it keeps ticking until removeCallbacks is called with this
     * same instance.
     */
    private val elapsedTimeUpdater = object : Runnable {
        override fun run() {
            currentSessionStartElapsedTime++
            mainHandler.postDelayed(this, 1000)
        }
    }

    private val resultListener = RecognitionResultListener()

    private val _isModelLoaded = MutableStateFlow(false)
    val isModelLoaded = _isModelLoaded.asStateFlow()

    private val _auxiliaryFlag = MutableStateFlow(false)
    val auxiliaryFlag = _auxiliaryFlag.asStateFlow()

    private val _isRecording = MutableStateFlow(false)
    val isRecording = _isRecording.asStateFlow()

    private val _canStartRecording = MutableStateFlow(false)
    val canStartRecording = _canStartRecording.asStateFlow()

    fun onModelLoaded(loadedModel: Model) {
        model = loadedModel
        _isModelLoaded.value = true
    }

    fun recognizeFile(audioFile: File) {
        // Resetting here makes result timestamps for this file count from its start.
        currentSessionStartElapsedTime = 0
        mainHandler.post(elapsedTimeUpdater)
        try {
            val inputStream = FileInputStream(audioFile)
            // Skip the 44-byte file header
            if (inputStream.skip(44L) != 44L) {
                // If fewer than 44 bytes were skipped, the file ends before any audio data.
                throw IOException("File too short")
            }

            // Nothing is started until onModelLoaded has supplied a model.
            model?.let { model ->
                val service = c_2(
                    ja.a_2(
                        model,
                        getSampleRate()
                    ),
                    inputStream,
                    getSampleRate()
                )
                recognitionThread = service
                // A worker is created and started only when none is set on this service.
                if (service.d == null) {
                    val worker = service.a_2(resultListener)
                    service.d = worker
                    worker.start()
                }
            }
        } catch (e: IOException) {
        }
    }

    fun emitRecordingState(state: Boolean) {
        _canStartRecording.value = state
    }

    /**
     * Teardown runs only while the recorder reports RECOGNISING, but isRecording is cleared in
     * every case.
     */
    fun stopRecognizer() {
        if (recognitionService.state.value == Recorder.State.RECOGNISING) {
            mainHandler.removeCallbacks(elapsedTimeUpdater)
            currentSessionStartElapsedTime = 0
            recognitionService.stop()
            recognitionService.setCallback(null)
            recognizer?.let { currentRecognizer ->
                currentRecognizer.executor.shutdown()
                // Clearing recognizer makes BufferForwarder drop later buffers instead of
                // submitting them to the shut-down executor.
                recognizer = null
            }
        }
        _isRecording.value = false
    }

    /**
     * Does nothing unless isRecording is true.
     */
    fun stopRecording() {
        if (_isRecording.value) {
            mainHandler.removeCallbacks(elapsedTimeUpdater)
            currentSessionStartElapsedTime = 0
            recognitionThread?.let { thread ->
                thread.d?.let { worker ->
                    try {
                        // Interrupt first, then join, so the worker has exited before its
                        // reference is dropped.
                        worker.interrupt()
                        thread.d!!.join()
                    } catch (_: InterruptedException) {
                        // Restores the calling thread's interrupt flag, which was cleared when
                        // join threw.
                        Thread.currentThread().interrupt()
                    }
                    thread.d = null
                }
                recognitionThread = null
            }
            _isRecording.value = false
        }
    }

    /**
     * Returns the device output sample rate, so a reported "48000" becomes 48000.0f. The !! throws
     * if the property is unavailable.
     */
    private fun getSampleRate(): Float {
        return (App.AppContextProvider
            .getContext()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)!!
            .toFloat()
    }

    /**
     * c and b handle a result the same way: blank text is dropped, anything else is appended with
     * a timestamp.
     */
    private inner class RecognitionResultListener : a_2 {
        override fun c(result: String) {
            val capitalized = capitalizeResult(result)
            if (capitalized.isBlank()) return

            // A new list is assigned so StateFlow sees a changed value. Changing the same list in
            // place would not emit.
            val currentList = _recognitionResults.value.toMutableList()
            currentList.add(
                RecognizedText(formatDuration(currentSessionStartElapsedTime), capitalized)
            )
            _recognitionResults.value = currentList
        }

        override fun b(result: String) {
            val capitalized = capitalizeResult(result)
            if (capitalized.isBlank()) return

            val currentList = _recognitionResults.value.toMutableList()
            currentList.add(
                RecognizedText(formatDuration(currentSessionStartElapsedTime), capitalized)
            )
            _recognitionResults.value = currentList
        }

        override fun a() {}
        override fun d(e: IOException?) {}
        override fun e(partialResult: String) {}
    }

    /**
     * Queues each buffer as a task on the current recognizer's executor. Buffers are dropped while
     * recognizer is null.
     */
    inner class BufferForwarder : BufferCallback {
        override fun onBufferChanged(bufferSize: Int, buffer: ShortArray) {
            recognizer?.let { currentRecognizer ->
                val runnable = RecognitionTask(currentRecognizer, bufferSize, buffer)
                currentRecognizer.executor.submit(runnable)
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
