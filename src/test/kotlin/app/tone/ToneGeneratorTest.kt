package app.tone

import android.media.AudioTrack
import android.media.AudioFormat
import app.audio2.Ear
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

// The tinnitus test's tone (J3): one ear only, and a drag changes the tone while it plays.
@RunWith(RobolectricTestRunner::class)
class ToneGeneratorTest {
    private val buffers = LinkedBlockingQueue<ShortArray>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _: AudioTrack, data: ByteArray, _: AudioFormat ->
        val shorts = ShortArray(data.size / 2)
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
        buffers.offer(shorts)
    }
    private val generator = ToneGenerator()

    @After
    fun tearDown() {
        generator.thread?.interrupt()
        ShadowAudioTrack.removeAudioDataListener(listener)
    }

    /** The next buffer written after the tone was changed: (left, right) channels. */
    private fun nextChannels(): Pair<List<Short>, List<Short>> {
        buffers.clear()
        buffers.poll(5, TimeUnit.SECONDS) // may hold samples made before the change
        val frames = buffers.poll(5, TimeUnit.SECONDS)!!.toList().chunked(2)
        return frames.map { it[0] } to frames.map { it[1] }
    }

    /** Sign changes per second at 44100 samples per second: twice the frequency. */
    private fun frequencyOf(channel: List<Short>): Double {
        val crossings = channel.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }
        return crossings / 2.0 * 44100 / channel.size
    }

    @Test
    fun playsOnOneEarAndFollowsTheDrag() {
        ShadowAudioTrack.addAudioDataListener(listener)
        generator.thread = generator.ToneThread(Ear.RIGHT)
        generator.thread!!.start()
        // Silent until the first drag.
        val (_, before) = nextChannels()
        assertTrue(before.all { it.toInt() == 0 })

        generator.activeTone!!.frequency = 1000.0
        generator.activeTone!!.volumeDb = -20.0
        val (left, right) = nextChannels()
        assertTrue(left.all { it.toInt() == 0 })
        assertEquals(1000.0, frequencyOf(right), 100.0)
        // −20 dB of full scale: a peak of about 3277.
        assertEquals(3277.0, right.maxOf { abs(it.toInt()) }.toDouble(), 50.0)

        generator.activeTone!!.frequency = 4000.0
        generator.activeTone!!.volumeDb = -40.0
        val (_, louderPitch) = nextChannels()
        assertEquals(4000.0, frequencyOf(louderPitch), 200.0)
        assertEquals(328.0, louderPitch.maxOf { abs(it.toInt()) }.toDouble(), 10.0)

        val thread = generator.thread!!
        thread.interrupt()
        thread.join(5000)
        assertFalse(thread.isAlive)
    }
}
