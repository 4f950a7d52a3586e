/*
 * Checks that the audio settings manager from the app's component follows only the music stream's
 * volume. It reads the current volume when it is created, updates volumeFlow from volume-change
 * broadcasts whose stream type is STREAM_MUSIC, and restoreMaxVolume sets both the system volume
 * and the flow to maxVolume.
 */
package audio2

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import com.algorithm.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemVolumeMonitorTest {
    private val app: App = ApplicationProvider.getApplicationContext()
    private val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Sends the system's volume-change broadcast with a stream type and value, then idles the main
     * looper so the receiver runs before the caller asserts.
     */
    private fun volumeChanged(stream: Int, value: Int) {
        app.sendBroadcast(
            Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value)
        )
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun followsMusicVolumeOnlyAndRestoresMaximum() {
        // Set before the manager is fetched, so the initial 3 can only come from reading the
        // stream when the manager is created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val monitor = app.component.audioSettingsManagerProvider.get()
        assertEquals(3, monitor.volumeFlow.value)

        // A ring-stream change must leave the music value at 3.
        volumeChanged(AudioManager.STREAM_RING, 1)
        assertEquals(3, monitor.volumeFlow.value)

        volumeChanged(AudioManager.STREAM_MUSIC, 5)
        assertEquals(5, monitor.volumeFlow.value)

        monitor.restoreMaxVolume()
        assertEquals(monitor.maxVolume, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(monitor.maxVolume, monitor.volumeFlow.value)
    }
}
