package host

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The host's AudioTrack for the tests: Robolectric's shadow reports byte writes to its data
 * listeners but drops 16-bit sample writes; here those reach the same listeners as
 * little-endian PCM bytes, as a device's track would receive them; and the output sample rate is
 * the one a device reports. Registered for all tests in
 * robolectric.properties.
 */
@Implements(AudioTrack::class)
class ShadowAudioTrackShortWrites : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(
        audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, format: Int, isBlocking: Boolean
    ): Int {
        val bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts)
        val written = native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking)
        return if (written < 0) written else written / 2
    }

    companion object {
        /** The output rate a device reports (Robolectric's track reports none); 48 kHz as DectoneNdk assumes. */
        @JvmStatic
        @Implementation
        fun native_get_output_sample_rate(streamType: Int): Int = 48000
    }
}
