package app.audio3

import android.content.Context
import android.media.AudioTrack
import android.media.MediaFormat
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import audio.player.AudioPlayer
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import player.RecordPlayer

/**
 * A saved record played through the app's player: decoded, run through the engine stand-in and
 * written to the AudioTrack.
 *
 * The host's part: Robolectric's MediaExtractor hands out the record file's bytes and its
 * MediaCodec calls a decoder given here, which turns each input buffer into the next stretch of the
 * record's samples, as a device's decoder would. (The shadow extractor leaves the buffer's position
 * after the sample it wrote, where a device sets it to the sample, so the decoder takes the samples
 * of the record it was configured for rather than the bytes it is handed.) The track takes each
 * written block only when the test reads it, as a device's track takes samples in real time.
 */
@RunWith(RobolectricTestRunner::class)
class RecordPlaybackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val component = ApplicationProvider.getApplicationContext<App>().component
    private val effects = component.audioEffectsManagerProvider.get()
    private lateinit var player: RecordingController

    // Two records of 8192 mono samples at 44.1 kHz that tell apart.
    private val samplesA = ShortArray(8192) { (1000 + it % 500).toShort() }
    private val samplesB = ShortArray(8192) { (-3000 - it % 700).toShort() }
    private val recordA = record("talk", samplesA)
    private val recordB = record("lecture", samplesB)

    /** Samples of the records in the order the decoder is configured for them. */
    private val loads = ArrayDeque<ShortArray>()
    private var decoding = ShortArray(0)
    private var cursor = 0

    /** Stereo blocks written to the track, handed over one at a time. */
    private val track = SynchronousQueue<ShortArray>()
    @Volatile private var trackOpen = true
    private var trackChannels = 0
    private val trackListener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, format ->
        trackChannels = format.channelCount
        val block = ShortArray(data.size / 2)
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(block)
        if (trackOpen) track.put(block)
    }

    /** Listener states in the order they arrived. */
    private val states = mutableListOf<Int>()

    @Before
    fun setUp() {
        ShadowMediaCodec.addDecoder(MIME, ShadowMediaCodec.CodecConfig(1024, 1024, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun onConfigured(format: MediaFormat?, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
                decoding = loads.removeFirst()
                cursor = 0
            }

            override fun process(input: ByteBuffer, output: ByteBuffer) {
                repeat(input.remaining() / 2) { output.putShort(decoding[cursor++]) }
            }
        }))
        ShadowAudioTrack.addAudioDataListener(trackListener)
        player = component.recordPlayerProvider.get() as RecordingController
        player.setListener(object : RecordPlayer.Listener {
            override fun onPosition(positionMs: Long) {}
            override fun onState(state: Int) {
                states.add(state)
            }
        })
        // The decoder thread reports itself idle before the player takes a record.
        idleUntil { 2 in states }
    }

    @After
    fun tearDown() {
        // The decoder thread ends before the next test's track listens.
        trackOpen = false
        track.poll()
        player.worker?.decoder?.let { it.looper?.quit(); it.join(5000) }
        ShadowAudioTrack.removeAudioDataListener(trackListener)
    }

    private fun record(title: String, samples: ShortArray): MicRecord {
        val file = File(context.filesDir, "$title.m4a")
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(samples)
        file.writeBytes(bytes.array())
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(file.absolutePath), MediaFormat.createAudioFormat(MIME, 44100, 1), bytes.array()
        )
        return MicRecord(title = title, uid = title, fileName = file.name, path = file.absolutePath)
    }

    /**
     * Loads the record and starts it, as the player screen's record pick and play button do;
     * returns what the track took meanwhile.
     */
    private fun playRecord(record: MicRecord, samples: ShortArray): List<ShortArray> {
        loads.addLast(samples)
        states.clear()
        player.play(record)
        val blocks = takeUntil { 4 in states }
        player.play()
        return blocks
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out; states $states" }
            Thread.sleep(5)
        }
    }

    /**
     * Blocks written until the condition holds (with those still queued); without a condition, until
     * the track stays empty for 300 ms. A condition is waited for through a pause of the decoder,
     * such as its first loading of classes.
     */
    private fun takeUntil(condition: (() -> Boolean)? = null): List<ShortArray> {
        val blocks = mutableListOf<ShortArray>()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Blocks written before the state was posted may still wait in the queue.
            if (condition?.invoke() == true) return blocks + generateSequence { track.poll() }.toList()
            val block = track.poll(300, TimeUnit.MILLISECONDS) ?: run {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition == null) return blocks
                null
            }
            block?.let { blocks.add(it) }
        }
        error("timed out; states $states")
    }

    private fun take(count: Int) = List(count) { track.poll(5, TimeUnit.SECONDS)!! }

    private fun left(blocks: List<ShortArray>) = blocks.flatMap { b -> b.filterIndexed { i, _ -> i % 2 == 0 } }
    private fun right(blocks: List<ShortArray>) = blocks.flatMap { b -> b.filterIndexed { i, _ -> i % 2 == 1 } }

    @Test
    fun recordPlaysThroughTheEngineToTheTrack() {
        player.load(effects.pickedAgeState.value)
        val blocks = playRecord(recordA, samplesA) + takeUntil { 128 in states }
        // The engine turns each 256-sample block into 512 stereo samples; at gain 0 both channels
        // carry the record.
        assertTrue(blocks.all { it.size == 512 })
        assertEquals(2, trackChannels)
        val played = left(blocks)
        assertEquals(played, right(blocks))
        // The decoder keeps the last 256 samples for a next buffer that never comes.
        assertEquals(samplesA.take(samplesA.size - 256), played)
        assertEquals(listOf(4, 8, 128), states.filter { it in listOf(4, 8, 16, 128) })
        assertEquals(recordA, player.currentRecord())
    }

    @Test
    fun pauseHoldsTheRecordAndPlayResumesIt() {
        player.load(effects.pickedAgeState.value)
        val blocks = (playRecord(recordA, samplesA) + takeUntil { 8 in states } + take(2)).toMutableList()
        player.pause()
        // What the decoder had in hand when the pause came still goes out, then nothing.
        blocks += takeUntil { 16 in states } + takeUntil()
        assertNull(track.poll(500, TimeUnit.MILLISECONDS))
        assertTrue(left(blocks).size < samplesA.size - 256)

        states.clear()
        player.play()
        blocks += takeUntil { 128 in states }
        assertEquals(listOf(8, 128), states.filter { it in listOf(4, 8, 16, 128) })
        // Nothing lost or repeated across the pause.
        assertEquals(samplesA.take(samplesA.size - 256), left(blocks))
    }

    @Test
    fun anotherRecordReplacesTheOneThatPlays() {
        player.load(effects.pickedAgeState.value)
        val fromA = playRecord(recordA, samplesA) + takeUntil { 8 in states } + take(2)
        // Next, previous or a pick from the list: the player screen hands the record to the player.
        val blocks = fromA + playRecord(recordB, samplesB) + takeUntil { 128 in states }
        assertEquals(recordB, player.currentRecord())
        val played = left(blocks)
        val switch = played.indices.first { played[it] < 0 }
        assertTrue(switch >= left(fromA).size)
        assertEquals(samplesA.take(switch), played.take(switch))
        assertEquals(samplesB.take(samplesB.size - 256), played.drop(switch))
    }

    @Test
    fun gainChangesTheProcessedOutputWhilePlaying() {
        player.load(effects.pickedAgeState.value)
        val before = playRecord(recordA, samplesA) + takeUntil { 8 in states } + take(2)
        assertEquals(samplesA.take(left(before).size), left(before))
        // The player's gain slider (PlayerViewModel.setGain) sets the engine's output gain.
        effects.setOutputGain(1.0)
        take(1) // made before the change reached the decoder
        val after = take(4)
        val expected = samplesA.drop(left(before).size + 256).take(4 * 256).map { (2 * it).toShort() }
        assertEquals(expected, left(after))
        assertEquals(expected, right(after))
    }

    @Test
    fun stopEndsPlaybackAndTheNextRecordPlays() {
        player.load(effects.pickedAgeState.value)
        playRecord(recordA, samplesA) + takeUntil { 8 in states } + take(2)
        states.clear()
        // Leaving the player: PlayerViewModel.onCleared stops it.
        player.stop()
        val tail = takeUntil { 2 in states } + takeUntil()
        assertTrue(tail.size <= 2)
        assertNull(track.poll(500, TimeUnit.MILLISECONDS))
        assertTrue(128 !in states)

        val played = left(playRecord(recordB, samplesB) + takeUntil { 128 in states })
        assertEquals(samplesB.take(samplesB.size - 256), played)
    }

    @Test
    fun aPlayerStoppedWhilePausedTakesTheNextRecord() {
        player.load(effects.pickedAgeState.value)
        playRecord(recordA, samplesA) + takeUntil { 8 in states }
        player.pause()
        takeUntil { 16 in states } + takeUntil()
        states.clear()
        player.stop()
        assertNull(track.poll(500, TimeUnit.MILLISECONDS))
        // The stopped player reports itself idle, and a play without a record plays nothing.
        idleUntil { 2 in states }
        player.play()
        takeUntil()
        assertTrue(8 !in states)

        val played = left(playRecord(recordB, samplesB) + takeUntil { 128 in states })
        assertEquals(samplesB.take(samplesB.size - 256), played)
    }

    @Test
    fun withoutProfileTheRecordPlaysUnprocessed() {
        effects.setOutputGain(1.0)
        player.load(null)
        val blocks = playRecord(recordA, samplesA) + takeUntil { 128 in states }
        // Both channels carry the record as it is: the engine's gain is not applied.
        assertEquals(samplesA.take(samplesA.size - 256), left(blocks))
        assertEquals(left(blocks), right(blocks))
    }

    @Test
    fun quittingTheDecoderReportsNoError() {
        val worker = player.worker!!
        worker.decoder.quit()
        assertFalse(worker.eventHandler.hasMessages(AudioPlayer.EVENT_ON_ERROR))
    }

    companion object {
        const val MIME = "audio/mp4a-latm"
    }
}
