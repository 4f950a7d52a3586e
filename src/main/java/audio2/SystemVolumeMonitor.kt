/*
 * Reports the raw music stream volume index, not a fraction, through a StateFlow. The receiver is
 * registered before the initial volume is read, and the maximum is read only once, at
 * construction. restoreMaxVolume raises the stream to that maximum and publishes it at once,
 * without waiting for the broadcast.
 */
package audio2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Observes [AudioManager.STREAM_MUSIC] volume changes and exposes the current value.
 */
class SystemVolumeMonitor(private val context: Context) {
    private val _volumeFlow = MutableStateFlow(0)
    val volumeFlow = _volumeFlow.asStateFlow()
    val maxVolume: Int

    init {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 1) == AudioManager.STREAM_MUSIC) {
                    val volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                    // StateFlow already ignores equal values; this check only skips the
                    // assignment.
                    if (_volumeFlow.value != volume) _volumeFlow.value = volume
                }
            }
        }
        context.registerReceiver(receiver, filter)
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The flow reads 0 until this line replaces it with the current volume.
        _volumeFlow.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /** Sets the music stream to its maximum volume. */
    fun restoreMaxVolume() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Flags of 0 change the volume without showing system UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
        // Published directly; the volume-change broadcast that follows carries the same value, so
        // the equality check in the receiver leaves the flow unchanged.
        _volumeFlow.value = maxVolume
    }
}
