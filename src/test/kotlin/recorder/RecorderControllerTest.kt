package recorder

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.audio.DectoneNdk
import app.profile.AppStateController
import app.storage.RecordStorage
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.HeadsetVolumeTracker
import audio2.SystemVolumeMonitor
import com.algorithm.hearmoon.db.HearmoonDataBase
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.algorithm.hearmoon.service.HearmoonService
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import records.RecordsMetaDaoImpl
import recording.Recorder
import recording.Recorder.RecordingState

@RunWith(RobolectricTestRunner::class)
class RecorderControllerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val results = LinkedBlockingQueue<String>()

    /** Record length reported with the latest sample. */
    @Volatile
    private var length = 0L
    private lateinit var storage: RecordStorage
    private lateinit var recorder: RecorderController

    private val listener = object : Recorder.Listener {
        override fun onPaused() {}
        override fun onSample(timestampMs: Long, level: Byte) {
            if (level != 0.toByte()) length = timestampMs
        }
        override fun onRecordStarted(record: MicRecord) {}
        override fun onRecordFinished(record: MicRecord) {
            results.add("saved " + record.title)
        }
        override fun onError() {
            results.add("error")
        }
    }

    // The engine as AppComponent builds it (as in DectoneNdkTest), recording into the store's temp
    // file as MediaManager sets it up, and the recorder MediaManager.getRecorder() makes over them.
    @Before
    fun setUp() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val db = Room.databaseBuilder(context, HearmoonDataBase::class.java, "hearmoon_data_base").build()
        val prefs = context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
        val effects = AudioEffectsManager(context, scope, db.dao(), prefs)
        val routes = AudioRouteManager(context, effects)
        val ndk = DectoneNdk(context, AppStateController(), effects, routes, HeadsetVolumeTracker(context, routes), SystemVolumeMonitor(context))
        storage = RecordStorage(RecordsMetaDaoImpl())
        ndk.setPath(storage.tempFilePath())
        recorder = RecorderController(ndk, storage)
        recorder.attachCallback(listener)
    }

    private fun recordUntil(ms: Long) {
        val deadline = System.currentTimeMillis() + 10_000
        while (length < ms) {
            assertTrue("recorded $length of $ms ms", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** Length in ms of the 16-bit mono WAV the engine wrote. */
    private fun wavMs(file: File): Long = RandomAccessFile(file, "r").use { wav ->
        wav.seek(24)
        val rate = Integer.reverseBytes(wav.readInt())
        (file.length() - 44) / 2 * 1000 / rate
    }

    @Test
    fun recordsPausesResumesAndSavesUnderTheGivenName() {
        val started = System.currentTimeMillis()
        assertTrue(recorder.routeRecordToFile())
        assertEquals(RecordingState.RECORDING_TO_FILE, recorder.getState())
        val service = shadowOf(context).nextStartedService
        assertEquals(HearmoonService::class.java.name, service.component!!.className)
        assertEquals(2, service.getIntExtra("service_key_command", 0))
        recordUntil(300)

        assertTrue(recorder.pauseRecorder())
        assertEquals(RecordingState.PAUSED, recorder.observeState().value)
        val stop = shadowOf(context).broadcastIntents.last { it.action == "action_stop_app_service" }
        assertEquals(4, stop.getIntExtra("service_key_command", 0))
        Thread.sleep(500)
        assertTrue(recorder.resumeRecorder())
        val resumedAt = length
        recordUntil(resumedAt + 300)

        recorder.setTitle("Meeting notes")
        assertEquals("saved Meeting notes", results.poll(10, TimeUnit.SECONDS))
        val wall = System.currentTimeMillis() - started
        assertEquals(RecordingState.IDLE, recorder.getState())

        val file = File(RecordStorage.RecordFolder.recordFolderPath(), "Meeting notes.aac")
        val stored = storage.observeRecords().value.single()
        assertEquals("Meeting notes", stored.title)
        assertEquals("Meeting notes.aac", stored.fileName)
        assertEquals(file.absolutePath, stored.path)
        assertTrue(stored.uid.isNotEmpty() && stored.date > 0 && stored.amplitudes.isNotEmpty())
        assertFalse(File(context.filesDir, "records/temp_record").exists())
        // The file holds the recorded sound only: the half second of pause is not in it.
        assertTrue("file ${wavMs(file)} ms, record ${stored.length} ms", Math.abs(wavMs(file) - stored.length) < 200)
        assertTrue("file ${wavMs(file)} ms, recording took $wall ms", wavMs(file) < wall - 400)
    }

    @Test
    fun withoutANameTheRecordIsNamedByItsDateAndTime() {
        assertTrue(recorder.routeRecordToFile())
        recordUntil(200)
        recorder.setTitle("")
        val title = results.poll(10, TimeUnit.SECONDS)!!.removePrefix("saved ")
        assertTrue(title, title.matches(Regex("""\d{4}_\d{2}_\d{2}_\d{2}:\d{2}:\d{2}""")))
        assertTrue(File(RecordStorage.RecordFolder.recordFolderPath(), "$title.aac").exists())
        assertEquals(title, storage.observeRecords().value.single().title)
    }

    @Test
    fun aRecordStoppedBeforeAnythingWasRecordedIsNotStored() {
        assertTrue(recorder.routeRecordToFile())
        recorder.setTitle("Empty")
        assertEquals("error", results.poll(10, TimeUnit.SECONDS))
        assertEquals(RecordingState.IDLE, recorder.getState())
        assertEquals(emptyList<MicRecord>(), storage.observeRecords().value)
    }

    @Test
    fun levelsBecomeBytesWithSilenceAsMinusOne() {
        assertEquals(63.toByte(), RecorderController.toAmplitudeByte(0.5f))
        assertEquals(127.toByte(), RecorderController.toAmplitudeByte(1f))
        // A level too small to show still shows as the smallest one.
        assertEquals(1.toByte(), RecorderController.toAmplitudeByte(0.001f))
        assertEquals((-1).toByte(), RecorderController.toAmplitudeByte(-0.2f))
    }
}
