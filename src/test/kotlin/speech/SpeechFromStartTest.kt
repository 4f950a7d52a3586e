package speech

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.hearing.AppUtils
import app.repository.RecordRepository
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.algorithm.hearmoon.presentation.MainActivity
import com.evnovio.petralex.Petralex2Bridge
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import host.screenTexts
import host.tapBottomBar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.SettingsStore

/** Speech to text as a user reaches it: from the app's start, the hearing aid's speech panel with a purchase. */
@RunWith(RobolectricTestRunner::class)
class SpeechFromStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)

    private fun texts() = compose.screenTexts()

    private fun until(seconds: Long, what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            assertTrue("timed out: $what in ${texts()}", System.currentTimeMillis() < end)
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
        }
    }

    @Test
    fun aDownloadedModelTranscribesTheMicrophoneLiveInTheHearingAidsPanel() {
        // The engine's microphone runs from the app's start, so the words are said again for 45 s.
        speak("hello world", File(System.getenv("HEARMOON_MIC_WAV")), SpeechRecognizerController.sampleRate().toInt(), "pcm_s16le", 19)
        Petralex2Bridge.INSTANCE.nativeRelease() // the engine reads its microphone file when its streams start
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        // After the first run, with French chosen earlier (not bundled: it is downloaded) and a purchase.
        prefs.edit().putBoolean("sp_first_run", false).putString("sp_default_language_model", "model-fr-22").commit()
        SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val intent = Intent(app, MainActivity::class.java).putExtra("from_service", "key_intent_profile")
        ActivityScenario.launch<MainActivity>(intent).use {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            compose.onNodeWithText("SPEECH TO TEXT").performScrollTo().performClick()
            until(10, "the download") { prefs.getString("sp_downloading_model", null) == "model-fr-22.zip" }
            assertTrue(texts().toString(), "Wait for the transcriber to load…" in texts())

            completeDownload(app, DownloadManager.STATUS_SUCCESSFUL, mapOf("vosk-model-small-fr-0.22/uuid" to "fr-1\n"))
            until(40, "the words") { "Hello world" in texts() }
            assertTrue(File(AppUtils.getModelDir(app), "model-fr-22/uuid").isFile)
            // The archive goes once unpacked, and the notification says so.
            assertTrue(!File(AppUtils.getModelDir(app), "model-fr-22.zip").exists())
            val notes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications
            assertEquals("Unpacking completed", shadowOf(notes.last()).contentTitle)
            assertTrue(texts().toString(), texts().any { it.matches(Regex("\\d\\d:\\d\\d")) })

            // Closed and opened again, the panel listens with the downloaded model.
            closePanel()
            assertTrue(texts().toString(), "Hello world" !in texts())
            compose.onNodeWithText("SPEECH TO TEXT").performScrollTo().performClick()
            until(20, "the words again") { "Hello world" in texts() }
        }
    }

    @Test
    fun theBundledEnglishModelTranscribesTheMicrophoneLiveInTheHearingAidsPanel() {
        speak("hello world", File(System.getenv("HEARMOON_MIC_WAV")), SpeechRecognizerController.sampleRate().toInt(), "pcm_s16le", 19)
        Petralex2Bridge.INSTANCE.nativeRelease() // the engine reads its microphone file when its streams start
        // After the first run, with the default language (English, bundled) and a purchase, at a phone's width.
        prefs.edit().putBoolean("sp_first_run", false).commit()
        SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        RuntimeEnvironment.setQualifiers("w400dp-h800dp")
        val intent = Intent(app, MainActivity::class.java).putExtra("from_service", "key_intent_profile")
        ActivityScenario.launch<MainActivity>(intent).use {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            compose.onNodeWithText("SPEECH TO TEXT").performScrollTo().performClick()
            until(40, "the words") { "Hello world" in texts() }
            assertTrue(texts().toString(), "Wait for the transcriber to load…" !in texts())
            // The language menu lists the languages.
            tap("English")
            assertTrue(texts().toString(), "German" in texts())
            compose.onNodeWithText("Discard").performScrollTo().performClick()
            closePanel()
        }
    }

    /**
     * Taps the panel's close control, the last in its top row (right of the font size, after the expand control
     * of the same size: the row leaves it room), and checks the panel closed.
     */
    private fun closePanel() {
        val font = compose.onNodeWithText("20").performScrollTo().fetchSemanticsNode().boundsInRoot
        val (expand, close) = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
            .filter { it.left >= font.right && it.top < font.bottom && it.bottom > font.top }.sortedBy { it.left }
        assertEquals(expand.size, close.size)
        compose.onRoot().performTouchInput { click(close.center) }
        compose.waitForIdle()
        assertTrue(texts().toString(), "SPEECH TO TEXT" in texts())
    }

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }


    @Test
    fun aSavedRecordOpenedInThePlayerIsTranscribedWithTimes() {
        // A spoken record, named with a space, stored as a finished recording is stored: the file at the temp path, then saved.
        val spoken = File(app.cacheDir, "talk.m4a")
        speak("good morning", spoken, 22050, "aac")
        val storage = app.component.recordStorageProvider.get()
        spoken.copyTo(File(storage.tempFilePath()), overwrite = true)
        val saved = LinkedBlockingQueue<Boolean>()
        storage.saveRecord(MicRecord(title = "Station talk", length = 2000, path = storage.tempFilePath()), object : RecordRepository.Callback {
            override fun onSuccess() { saved.add(true) }
            override fun onFailure() { saved.add(false) }
        })
        assertEquals(true, saved.poll(5, TimeUnit.SECONDS))
        // A second, later record: the player's next one.
        val news = File(app.cacheDir, "news.m4a")
        speak("hello world", news, 22050, "aac")
        news.copyTo(File(storage.tempFilePath()), overwrite = true)
        storage.saveRecord(MicRecord(title = "Station news", length = 2000, path = storage.tempFilePath()), object : RecordRepository.Callback {
            override fun onSuccess() { saved.add(true) }
            override fun onFailure() { saved.add(false) }
        })
        assertEquals(true, saved.poll(5, TimeUnit.SECONDS))
        // After the first run, with the bundled English model and a purchase.
        prefs.edit().putBoolean("sp_first_run", false).commit()
        SettingsStore(prefs).acknowledge("premium_hearmoon_weekly", true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        RuntimeEnvironment.setQualifiers("w400dp-h800dp") // a phone's width: the panel's top row leaves room for its expand control
        val intent = Intent(app, MainActivity::class.java).putExtra("from_service", "key_intent_profile")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            compose.waitForIdle()
            compose.tapBottomBar(scenario, 0)
            tap("Station talk")
            tap("PLAY")
            // The transcriber control is the round image just above its TRANSCRIBE label.
            val label = compose.onNodeWithText("TRANSCRIBE").fetchSemanticsNode().boundsInRoot
            val control = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
                .filter { it.bottom <= label.top && label.center.x in it.left..it.right }.maxBy { it.bottom }
            compose.onRoot().performTouchInput { click(control.center) }
            until(40, "the words") { "Good morning" in texts() }
            // The panel's times show when it is expanded: the expand control is the round image right of the font size.
            val font = compose.onNodeWithText("20").fetchSemanticsNode().boundsInRoot
            val expand = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
                .filter { it.left >= font.right && it.top < font.bottom && it.bottom > font.top }.minBy { it.left }
            compose.onRoot().performTouchInput { click(expand.center) }
            compose.waitForIdle()
            assertTrue(texts().toString(), texts().any { it.matches(Regex("\\d\\d:\\d\\d")) })
            // The next record, the last of the player's three round buttons, is transcribed in its place.
            val next = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
                .filter { it.width > 0 && it.width == it.height }.groupBy { it.top }.values.single { it.size == 3 }.maxBy { it.left }
            compose.onRoot().performTouchInput { click(next.center) }
            until(40, "the next record's words") { "Hello world" in texts() }
            assertTrue(texts().toString(), "Station news" in texts() && "Good morning" !in texts())
        }
    }
}
