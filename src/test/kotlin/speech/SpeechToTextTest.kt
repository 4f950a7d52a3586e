package speech

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.hearing.AppUtils
import app.speech.ModelLoader
import com.algorithm.App
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.LogCallback
import com.arthenica.ffmpegkit.StatisticsCallback
import com.evnovio.petralex.Petralex2Bridge
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Speech to text: the model download and load, live transcription of the engine's microphone and
 * transcription of a saved record. The spoken audio is made with ffmpeg's flite voice; the words come
 * back from the Vosk stand-in (pocketsphinx).
 */
@RunWith(RobolectricTestRunner::class)
class SpeechToTextTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val context: Context = app
    private val prefs = app.component.sharedPreferencesProvider.get()
    private val handler = Handler(Looper.getMainLooper())
    private val recognizer: SpeechRecognizerController by lazy { app.component.speechRecognizerControllerProvider.get() }

    /** WorkManager as App configures it, made anew for each test's App. */
    private fun startWorkManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(context, app.workManagerConfiguration))

    private fun idleUntil(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun loadModel(name: String) {
        val task = if (name == "model-en-15") {
            ModelLoader(context, handler, recognizer::onModelLoaded, recognizer::onModelError)
        } else {
            ModelLoader(name, handler, context, recognizer::onDownloadProgress, recognizer::onModelLoaded, recognizer::onModelError)
        }
        task.run()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastNotificationTitle(): String? {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).allNotifications.lastOrNull()?.let { shadowOf(it).contentTitle?.toString() }
    }

    @Test
    fun aMissingModelIsDownloadedUnpackedAndLoaded() {
        startWorkManager()
        loadModel("model-fr-22")
        assertFalse(recognizer.isModelLoaded.value)
        assertEquals("model-fr-22.zip", prefs.getString("sp_downloading_model", null))

        completeDownload(app, DownloadManager.STATUS_SUCCESSFUL, mapOf("vosk-model-small-fr-0.22/uuid" to "fr-1\n"))
        idleUntil(20) { recognizer.canStartRecording.value }
        assertTrue(File(AppUtils.getModelDir(context), "model-fr-22/uuid").isFile)
        assertFalse(File(AppUtils.getModelDir(context), "model-fr-22.zip").exists())
        assertEquals("Unpacking completed", lastNotificationTitle())

        loadModel("model-fr-22")
        assertTrue(recognizer.isModelLoaded.value)
    }

    @Test
    fun speechOnTheMicrophoneIsTranscribedLive() {
        speak("hello world", File(System.getenv("HEARMOON_MIC_WAV")), SpeechRecognizerController.sampleRate().toInt(), "pcm_s16le")
        Petralex2Bridge.INSTANCE.nativeRelease() // the engine reads its microphone file when its streams start
        loadModel("model-en-15")
        assertTrue(recognizer.isModelLoaded.value)

        // SettingsViewModel2.loadModel(false) and restartRecognizer
        recognizer.audioSource.state.observeForever { recognizer.onSourceStateChanged(it) }
        val rate = SpeechRecognizerController.sampleRate()
        recognizer.stream = RecognitionStream(org.vosk.Recognizer(recognizer.model, rate), rate, recognizer.resultListener)
        recognizer.audioSource.setCallback(recognizer.AudioCallback())
        recognizer.currentSessionStartElapsedTime = 0
        recognizer.mainHandler.post(recognizer.elapsedTimeUpdater)
        recognizer.audioSource.start()
        assertTrue(recognizer.isRunning.value)

        idleUntil(30) { recognizer.recognitionResults.value.isNotEmpty() }
        val line = recognizer.recognitionResults.value.single()
        assertEquals("Hello world", line.text)
        assertTrue(line.time!!, line.time!!.matches(Regex("\\d\\d:\\d\\d")))

        recognizer.stopSource()
        assertFalse(recognizer.isRunning.value)
        assertNull(recognizer.stream)
    }

    @Test
    fun aSavedRecordIsConvertedAndTranscribedWithTimes() {
        val record = File(context.filesDir, "records/talk.m4a")
        speak("good morning", record, 22050, "aac")
        loadModel("model-en-15")

        // PlayerScreen's LaunchedEffect(modelLoad)
        recognizer.stopRecognition()
        recognizer.clearResult()
        val output = File(File(context.getExternalFilesDir(null), "tempWav").apply { mkdirs() }, record.nameWithoutExtension + ".wav")
        val callback = FileConversionCallback(recognizer, output, record.path)
        val session = FFmpegSession.create(
            "-i ${record.path} -acodec pcm_s16le -ar 44100 ${output.path}".split(" ").toTypedArray(),
            FFmpegSessionCompleteCallback { callback(it) }, LogCallback { }, StatisticsCallback { },
            FFmpegKitConfig.getLogRedirectionStrategy()
        )
        FFmpegKitConfig.asyncFFmpegExecute(session)

        idleUntil(30) { recognizer.recognitionResults.value.isNotEmpty() }
        val line = recognizer.recognitionResults.value.single()
        assertEquals("Good morning", line.text)
        assertTrue(line.time!!, line.time!!.matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(recognizer.isRunning.value)
        recognizer.stopRecognition()
        assertFalse(recognizer.isRunning.value)
    }

    @Test
    fun aFailedDownloadForgetsItsIdAndDeletesTheFile() {
        startWorkManager()
        recognizer.onDownloadProgress("model-de-03")
        val archive = File(AppUtils.getModelDir(context), "model-de-03.zip")

        completeDownload(app, DownloadManager.STATUS_FAILED, mapOf("partial" to "x"))
        assertEquals(-1L, prefs.getLong("sp_downloading_model_id", -1L))
        idleUntil(20) { !archive.exists() }
        assertFalse(archive.exists())
    }

    @Test
    fun anArchiveReachingOutsideTheModelDirectoryIsNotUnpacked() {
        startWorkManager()
        recognizer.onDownloadProgress("model-es-42")

        completeDownload(app, DownloadManager.STATUS_SUCCESSFUL, mapOf("model/uuid" to "es\n", "../../escaped.txt" to "x"))
        idleUntil(20) { lastNotificationTitle() == "Unpacking error" }
        assertEquals("Unpacking error", lastNotificationTitle())
        assertFalse(File(AppUtils.getModelDir(context).parentFile!!.parentFile, "escaped.txt").exists())
        assertFalse(prefs.getBoolean("sp_model_is_unzipping", true))
        assertFalse(recognizer.canStartRecording.value)
    }
}
