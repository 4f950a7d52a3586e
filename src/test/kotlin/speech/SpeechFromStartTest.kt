package speech

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.hearing.AppUtils
import com.algorithm.App
import com.algorithm.hearmoon.presentation.MainActivity
import com.evnovio.petralex.Petralex2Bridge
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SettingsStore

/** Speech to text as a user reaches it: from the app's start, the hearing aid's speech panel with a purchase. */
@RunWith(RobolectricTestRunner::class)
class SpeechFromStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)

    private fun texts(): List<String> =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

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
            assertTrue(texts().toString(), texts().any { it.matches(Regex("\\d\\d:\\d\\d")) })
        }
    }
}
