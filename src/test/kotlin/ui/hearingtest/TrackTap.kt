package ui.hearingtest

import android.media.AudioFormat
import android.media.AudioTrack
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * The host's audio output for the hearing tests: each block a tone thread writes to its AudioTrack
 * waits here until the test lets it play, as a device's track takes samples in real time. A tone
 * that is stopped (its thread interrupted) does not wait.
 */
class TrackTap : ShadowAudioTrack.OnAudioDataWrittenListener {
    private val written = LinkedBlockingQueue<Pair<Thread, ShortArray>>()
    private val played = Semaphore(0)
    @Volatile private var open = true

    override fun onAudioDataWritten(audioTrack: AudioTrack, audioData: ByteArray, format: AudioFormat) {
        val block = ShortArray(audioData.size / 2)
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(block)
        val writer = Thread.currentThread()
        written.put(writer to block)
        while (open && !writer.isInterrupted) {
            try {
                if (played.tryAcquire(5, TimeUnit.MILLISECONDS)) return
            } catch (e: InterruptedException) {
                writer.interrupt()
                return
            }
        }
    }

    fun attach() = ShadowAudioTrack.addAudioDataListener(this)

    /** Lets every writer go and stops listening. */
    fun detach() {
        open = false
        ShadowAudioTrack.removeAudioDataListener(this)
    }

    /**
     * The next block of a tone that plays on (its writer now waits until [play]); interleaved left,
     * right. Blocks of tones stopped since they were written are passed over.
     */
    fun next(): ShortArray {
        while (true) {
            val (writer, block) = written.poll(10, TimeUnit.SECONDS) ?: error("no tone is playing")
            if (writer.isAlive && !writer.isInterrupted) return block
        }
    }

    fun play() = played.release()

    /** Plays [count] blocks and returns the block written after them, whose writer waits. */
    fun playBlocks(count: Int): ShortArray {
        repeat(count) {
            next()
            play()
        }
        return next()
    }

    /** Plays blocks until no tone writes any more (a tone that runs out, or none plays); the number played. */
    fun playToEnd(): Int {
        var count = 0
        while (true) {
            val (writer, _) = written.poll(500, TimeUnit.MILLISECONDS) ?: return count
            if (writer.isAlive && !writer.isInterrupted) {
                play()
                count++
            }
        }
    }

    companion object {
        fun left(block: ShortArray) = block.filterIndexed { i, _ -> i % 2 == 0 }
        fun right(block: ShortArray) = block.filterIndexed { i, _ -> i % 2 == 1 }
        fun peak(channel: List<Short>) = channel.maxOf { abs(it.toInt()) }

        /** The level the rising tone has after [blocks] blocks of 512 frames at 48 kHz, as PlaybackThread counts it. */
        fun level(blocks: Int): Double {
            val delta = 1.0 / (48000 * 15 - 48000 * 3)
            var intensity = 0.0
            repeat(blocks * 512) {
                if (intensity < 1) {
                    intensity += delta
                    if (intensity > 1) intensity = 1.0
                }
            }
            return (intensity - 1) * 100
        }
    }
}
