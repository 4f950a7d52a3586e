/*
 * Tracks the music stream volume as a fraction of its maximum in LiveData. The value is seeded
 * from AudioManager at construction and then kept current by a broadcast receiver for
 * volume-change intents. The companion object separately reports a wired headset input connection
 * through the hidden AudioSystem API using reflection.
 */
package audio2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import audio.AudioRouteManager

class HeadsetVolumeTracker(context: Context, private val routeManager: AudioRouteManager) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val volumeLevel = MutableLiveData<Double>()

    init {
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Volume 9 with a maximum of 15 gives 0.6.
        volumeLevel.setValue((currentVolume * 1.0) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing stream-type extra defaults to 1, which is not STREAM_MUSIC, so such
                // intents are ignored.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 1) == AudioManager.STREAM_MUSIC) {
                    val volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                    var maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // A non-positive maximum is replaced by 15, so volume 9 still maps to 0.6.
                    if (maxVolume <= 0) maxVolume = 15
                    volumeLevel.setValue((volume * 1.0) / maxVolume)
                }
            }
        }, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }
    companion object {
        // Reports the wired headset input device state through the hidden AudioSystem API
        fun setWiredHeadsetState(state: Int) {
            try {
                val audioSystemClass = Class.forName("android.media.AudioSystem")
                val deviceInHeadsetField = audioSystemClass.getDeclaredField("DEVICE_IN_WIRED_HEADSET")
                // Reads a static field, so the object passed to get is ignored; likewise, the
                // receiver passed to invoke is ignored for the static method.
                val deviceInHeadsetValue = deviceInHeadsetField.get(Integer.TYPE) as Int
                audioSystemClass.getMethod("setDeviceConnectionState",
                    Integer.TYPE, Integer.TYPE, String::class.java, String::class.java
                ).invoke(audioSystemClass, deviceInHeadsetValue, state, "", "")
            } catch (e: Exception) {
                // Any reflection failure, such as a missing class, field or method or denied
                // access, is logged and swallowed, so callers get no signal of failure.
                Log.e("AudioTracker", "setDeviceConnectionState failed: $e")
            }
        }
    }
}
