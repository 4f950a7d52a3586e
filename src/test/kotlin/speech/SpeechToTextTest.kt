/*
 * Tests SpeechRecognizerController's download, unpack and file-recognition paths. completeDownload
 * stands in for the system's part of a download: it writes the archive at the request's
 * destination and sends the completion broadcast. Unpacking runs through WorkManager, so download
 * tests install a WorkManagerImpl first. They then poll the main looper with idleUntil until the
 * file or notification state settles, and assert afterwards.
 */
package speech

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.hearing.AppUtils
import com.algorithm.App
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.vosk.Model
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Speech to text's error paths: a model download that fails, an archive that reaches outside the model directory, a file recognised again. */
@RunWith(RobolectricTestRunner::class)
class SpeechToTextTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val context: Context = app
    private val prefs = app.component.sharedPreferencesProvider.get()
    /**
     * Lazy, so the controller is first fetched after startWorkManager in the download tests.
     */
    private val recognizer: SpeechRecognizerController by lazy { app.component.speechRecognizerControllerProvider.get() }

    /** WorkManager as App configures it, made anew for each test's App. */
    private fun startWorkManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(context, app.workManagerConfiguration))

    /**
     * Unlike an asserting loop, this returns quietly on timeout; the closing idle() runs what is
     * still queued, and callers make their own assertion after it.
     */
    private fun idleUntil(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The title of the most recently posted notification, or null when none has been posted.
     */
    private fun lastNotificationTitle(): String? {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).allNotifications.lastOrNull()?.let { shadowOf(it).contentTitle?.toString() }
    }

    @Test
    fun aFailedDownloadForgetsItsIdAndDeletesTheFile() {
        startWorkManager()
        // Stores the download id under sp_downloading_model_id, which completeDownload reads to
        // find the request.
        recognizer.downloadModel("model-de-03")
        val archive = File(AppUtils.getModelDir(context), "model-de-03.zip")

        completeDownload(app, DownloadManager.STATUS_FAILED, mapOf("partial" to "x"))
        // -1 is also the default, so this passes whether the id was removed or reset to -1.
        assertEquals(-1L, prefs.getLong("sp_downloading_model_id", -1L))
        // The archive is deleted after the broadcast has been handled, so the check polls for up
        // to 20 s.
        idleUntil(20) { !archive.exists() }
        assertFalse(archive.exists())
    }

    @Test
    fun anArchiveReachingOutsideTheModelDirectoryIsNotUnpacked() {
        startWorkManager()
        recognizer.downloadModel("model-es-42")

        completeDownload(app, DownloadManager.STATUS_SUCCESSFUL, mapOf("model/uuid" to "es\n", "../../escaped.txt" to "x"))
        idleUntil(20) { lastNotificationTitle() == "Unpacking error" }
        assertEquals("Unpacking error", lastNotificationTitle())
        assertFalse(File(AppUtils.getModelDir(context).parentFile!!.parentFile, "escaped.txt").exists())
        // The default is true, so this passes only if the flag was written back as false.
        assertFalse(prefs.getBoolean("sp_model_is_unzipping", true))
        assertFalse(recognizer.modelUnpacked.value)
    }

    @Test
    fun aFileRecognisedAgainCountsItsSecondsOnce() {
        recognizer.onModelLoaded(Model(File(context.cacheDir, "model").apply { mkdirs() }.path))
        // 44 zero bytes in the place of a WAV header, then 88200 zero bytes.
        val quiet = File(context.cacheDir, "quiet.wav").apply { writeBytes(ByteArray(44 + 88200)) }
        recognizer.recognizeWavFile(quiet)
        recognizer.recognizeWavFile(quiet)
        // Three seconds plus the start tick gives 4; a second recognition of the same file adds no
        // start tick of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // One tick as it starts, then one a second.
        assertEquals(4, recognizer.elapsedSeconds)
        // Ends the recognition started above.
        recognizer.stopRecognition()
    }
}
