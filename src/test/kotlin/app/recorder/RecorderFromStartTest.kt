package app.recorder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.media.MediaFormat
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.audio3.RecordingController
import app.repository.RecordRepository
import app.storage.RecordStorage
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.algorithm.hearmoon.presentation.MainActivity
import com.evnovio.petralex.Petralex2Bridge
import com.media.hearmoon.R
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import host.screenTexts
import host.tapBottomBar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import presentation.viewmodel.RecorderViewModel
import recorder.RecorderController
import recording.Recorder.RecordingState

/** The recorder and player as a user reaches them: from the app's start through the recorder tab. */
@RunWith(RobolectricTestRunner::class)
class RecorderFromStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App = ApplicationProvider.getApplicationContext()
    private val context: Context = app
    private val component = app.component

    private fun start(): ActivityScenario<MainActivity> {
        // After the first run, with the microphone allowed; the hearing aid opens, as its notification opens it.
        context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE).edit().putBoolean("sp_first_run", false).commit()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(context, MainActivity::class.java).putExtra("from_service", "key_intent_profile")
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
        return scenario
    }

    private fun texts() = compose.screenTexts()

    private fun shows(text: String) = assertTrue("$text in ${texts()}", text in texts())

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }


    /** Taps the round button drawn just above the label [text] (the recording screen's STOP and REC / PAUSE). */
    private fun tapButtonAbove(text: String) {
        val label = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        val button = context.resources.getDimension(R.dimen.recorder_btn_h)
        compose.onRoot().performTouchInput { click(Offset(label.center.x, label.top - button / 2)) }
        compose.waitForIdle()
    }

    /** Lets the app run for [ms] of real time (the engine's microphone and the recorder's timer run in real time). */
    private fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        compose.waitForIdle()
    }

    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            run(100)
        }
    }

    private val recorder get() = component.mediaManagerFactory.get().getRecorder()

    @Test
    fun recordPauseResumeAndStopSaveTheRecordUnderItsName() {
        // Speech on the engine's microphone.
        val mic = File(System.getenv("HEARMOON_MIC_WAV")).apply { parentFile?.mkdirs() }
        val ffmpeg = ProcessBuilder(
            "ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
            "flite=text='one two three four five six seven eight nine ten':voice=slt",
            "-af", "apad=pad_dur=2", "-ar", "44100", "-ac", "1", "-c:a", "pcm_s16le", mic.path
        ).inheritIO().start()
        assertEquals(0, ffmpeg.waitFor())
        Petralex2Bridge.INSTANCE.nativeRelease() // the engine reads its microphone file when its streams start

        start().use {
            compose.tapBottomBar(it, 0)
            val recAt = System.currentTimeMillis()
            tap("REC")
            assertEquals(RecordingState.RECORDING_TO_FILE, recorder.getState())
            // The service records in the foreground (command 2) and stops that on pause (command 4).
            assertEquals(2, shadowOf(app).nextStartedService.getIntExtra("service_key_command", 0))
            run(1000)
            tapButtonAbove("/")
            assertEquals(RecordingState.PAUSED, recorder.getState())
            assertEquals(4, shadowOf(app).broadcastIntents.last { it.action == "action_stop_app_service" }.getIntExtra("service_key_command", 0))
            run(500)
            tapButtonAbove("/")
            assertEquals(RecordingState.RECORDING_TO_FILE, recorder.getState())
            run(1000)

            // STOP pauses the recording while the name is asked for; CANCEL goes on recording.
            tapButtonAbove("STOP")
            shows("Name of the record")
            assertEquals(RecordingState.PAUSED, recorder.getState())
            tap("CANCEL")
            assertEquals(RecordingState.RECORDING_TO_FILE, recorder.getState())
            run(500)

            tapButtonAbove("STOP")
            val stopAt = System.currentTimeMillis()
            shows("Name of the record")
            // The name offered is the date and time.
            assertTrue(texts().toString(), texts().any { it.matches(Regex("""\d{4}_\d{2}_\d{2}_\d{2}:\d{2}:\d{2}""")) })
            run(1500) // taking time over the name adds nothing to the record
            compose.onNode(hasSetTextAction()).performTextInput("Meeting notes")
            tap("SAVE")

            val file = File(RecordStorage.RecordFolder.recordFolderPath(), "Meeting notes.aac")
            until("the record is stored") { component.recordsMetaDaoProvider.get().getAll().isNotEmpty() }
            val stored = component.recordsMetaDaoProvider.get().getAll().single()
            assertEquals("Meeting notes", stored.title)
            assertEquals(file.absolutePath, stored.path)
            // The record ends at STOP (its WAV's byte rate at offset 28), less the 500 ms paused; its wave has a value per 100 ms.
            val rate = ByteBuffer.wrap(file.readBytes(), 28, 4).order(ByteOrder.LITTLE_ENDIAN).int
            val recordedMs = (file.length() - 44) * 1000 / rate
            assertTrue("$recordedMs ms", recordedMs in 2000..stopAt - recAt - 500)
            assertEquals(recordedMs / 100.0, stored.amplitudes.size.toDouble(), 1.0)
            assertEquals(RecordingState.IDLE, recorder.getState())
            until("the list shows the record") { "Meeting notes" in texts() }
        }
    }

    @Test
    fun aRecordStoppedBeforeItsFirstSampleIsNotStored() {
        start().use {
            compose.tapBottomBar(it, 0)
            // The recorder samples the record's length half a second after it starts.
            assertTrue(recorder.routeRecordToFile())
            recorder.setTitle("Empty")
            until("the recorder is idle") { recorder.getState() == RecordingState.IDLE }
            assertTrue(component.recordsMetaDaoProvider.get().getAll().isEmpty())
        }
    }

    @Test
    fun levelsBecomeWaveBytesWithSilenceAsMinusOne() {
        assertEquals(63.toByte(), RecorderController.toAmplitudeByte(0.5f))
        // A level too small to show still shows as the smallest one.
        assertEquals(1.toByte(), RecorderController.toAmplitudeByte(0.001f))
        assertEquals((-1).toByte(), RecorderController.toAmplitudeByte(-0.2f))
    }

    /** Stores a record of [samples] as a finished recording is stored: the engine's file at the temp path, then saved. */
    private fun storeRecord(title: String, samples: ShortArray): MicRecord {
        val storage = component.recordStorageProvider.get()
        val pcm = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        pcm.asShortBuffer().put(samples)
        File(storage.tempFilePath()).writeBytes(pcm.array())
        val saved = LinkedBlockingQueue<Boolean>()
        storage.saveRecord(MicRecord(title = title, length = samples.size * 1000L / 44100, path = storage.tempFilePath()),
            object : RecordRepository.Callback {
                override fun onSuccess() { saved.add(true) }
                override fun onFailure() { saved.add(false) }
            })
        assertEquals(true, saved.poll(5, TimeUnit.SECONDS))
        val record = storage.observeRecords().value.single { it.title == title }
        // The host's extractor hands out the file's bytes; its decoder gives the record's samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(record.path), MediaFormat.createAudioFormat(MIME, 44100, 1), pcm.array())
        return record
    }

    /** Stereo blocks written to the audio track, taken one at a time as a device's track takes them in real time. */
    private val track = SynchronousQueue<ShortArray>()
    @Volatile private var trackOpen = true
    private val trackListener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _ ->
        val block = ShortArray(data.size / 2)
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(block)
        if (trackOpen) track.put(block)
    }

    /** Blocks the track takes until it stays empty for 300 ms. */
    private fun drain(): List<ShortArray> {
        val blocks = mutableListOf<ShortArray>()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            blocks.add(track.poll(300, TimeUnit.MILLISECONDS) ?: return blocks)
        }
    }

    @After
    fun tearDown() {
        trackOpen = false
        track.poll()
        (component.recordPlayerProvider.get() as RecordingController).worker?.decoder?.let { it.looper?.quit(); it.join(5000) }
        ShadowAudioTrack.removeAudioDataListener(trackListener)
    }

    @Test
    fun aRecordOpenedFromTheListPlaysToTheTrackUntilThePlayerIsLeft() {
        // Short enough for one read of the host's extractor (the decoder's 64 KiB sample buffer).
        val samples = ShortArray(8192) { (1000 + it % 500).toShort() }
        var cursor = 0
        ShadowMediaCodec.addDecoder(MIME, ShadowMediaCodec.CodecConfig(1024, 1024, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun onConfigured(format: MediaFormat?, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
                cursor = 0
            }

            override fun process(input: ByteBuffer, output: ByteBuffer) {
                repeat(input.remaining() / 2) { output.putShort(samples[cursor++ % samples.size]) }
            }
        }))
        ShadowAudioTrack.addAudioDataListener(trackListener)
        storeRecord("Lecture", samples)

        start().use { scenario ->
            compose.tapBottomBar(scenario, 0)
            tap("Lecture")
            tap("PLAY")
            // The player shows the record; its play button is the middle of its three round buttons.
            val buttons = { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
                .filter { it.width > 0 && it.width == it.height }.groupBy { it.top }.values.singleOrNull { it.size == 3 } }
            until("the player opens") { buttons() != null }
            shows("Lecture")
            // The record is loaded: its first block went to the track and the decoder reported it ready.
            val preroll = track.poll(5, TimeUnit.SECONDS)!!
            val player = component.recordPlayerProvider.get() as RecordingController
            until("the record is loaded") { player.worker?.position?.state == 2 }
            compose.onRoot().performTouchInput { click(buttons()!!.sortedBy { it.left }[1].center) }

            val played = listOf(preroll) + List(20) { track.poll(5, TimeUnit.SECONDS)!! }
            // The engine makes 512 stereo samples of each 256 of the record; at gain 0 both channels carry it.
            assertTrue(played.all { it.size == 512 })
            val left = played.flatMap { b -> b.filterIndexed { i, _ -> i % 2 == 0 } }
            assertEquals(samples.take(left.size), left)
            assertEquals(left, played.flatMap { b -> b.filterIndexed { i, _ -> i % 2 == 1 } })

            // Leaving the player stops playback.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.waitForIdle()
            assertTrue(drain().size <= 2)
            assertNull(track.poll(500, TimeUnit.MILLISECONDS))
            shows("Lecture")
        }
    }

    @Test
    fun deletingARecordFromTheListRemovesFileAndRow() {
        val record = storeRecord("Old talk", ShortArray(44100) { (it % 300).toShort() })
        start().use {
            compose.tapBottomBar(it, 0)
            // Refused once, the record can be chosen again.
            tap("Old talk")
            tap("DELETE")
            tap("NO")
            tap("Old talk")
            tap("DELETE")
            shows("Delete this record?")
            tap("YES")
            until("the record is deleted") { component.recordsMetaDaoProvider.get().getAll().isEmpty() }
            assertFalse(File(record.path).exists())
            until("the list drops the record") { "Old talk" !in texts() }
        }
    }

    @Test
    fun aClosedScreensRecorderViewModelGetsNoMoreSamples() {
        lateinit var viewModel: RecorderViewModel
        start().use { scenario -> scenario.onActivity { viewModel = ViewModelProvider(it)[RecorderViewModel::class.java] } }
        // The activity is gone and its view models cleared; the shared recorder records on.
        assertTrue(recorder.routeRecordToFile())
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        recorder.stopRecorder()
        assertEquals(0L, viewModel.sampleFlow.value.timestampMs)
    }

    companion object {
        const val MIME = "audio/mp4a-latm"
    }
}
