/*
 * Tracks connected audio devices by route value and publishes the preferred output route as a
 * state flow. Construction resets the state and registers an AudioDeviceListener, which fills the
 * output and input maps and updates the current route fields, routeState and inputDeviceCount.
 * getActiveDeviceId picks the device id to use and switches Bluetooth SCO on or off depending on
 * whether the effects manager reports a headset mic. routeStateView and deviceState return the
 * same flow as routeState.
 */
package audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.util.ArrayMap
import android.util.Log
import android.util.SparseIntArray
import audio2.AudioEffectsManager
import kotlinx.coroutines.flow.MutableStateFlow

class AudioRouteManager(context: Context, val routing: AudioEffectsManager) {

    companion object {
        private const val LOG_TAG = "c3.a"

        // Maps an internal route value (see DeviceTypeMap) to the published route state.
        fun toRouteType(manager: AudioRouteManager, route: Int) = when (route) {
            // For example, a wired headset (4) or USB device (7) publishes 2, wired headphones (3)
            // publish 1, A2DP (5) publishes 8, and the speaker (1) or no route (0) publishes 0.
            2, 4, 7 -> 2
            3 -> 1
            5, 6 -> 8
            else -> 0
        }
    }

    /**
     * Both maps are keyed by route value, so each route holds at most one device per direction.
     */
    val outputDevices = ArrayMap<Int, AudioDeviceInfo>(8)
    val inputDevices = ArrayMap<Int, AudioDeviceInfo>(8)

    val routeState = MutableStateFlow(0)
    val routeStateView get() = routeState
    val deviceState get() = routeState

    /** How many input devices (microphones) are connected. */
    val inputDeviceCount = MutableStateFlow(0)

    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * A value of 0 means no route is present.
     */
    var currentOutputType = 0
    var currentInputType = 0

    // Device type -> route value; a higher route value takes priority.
    class DeviceTypeMap : SparseIntArray() {
        init {
            append(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 1)
            append(AudioDeviceInfo.TYPE_USB_HEADSET, 2)
            append(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 3)
            append(AudioDeviceInfo.TYPE_WIRED_HEADSET, 4)
            append(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 5)
            append(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 6)
            // The built-in mic shares route 1 with the speaker, but as a source it is stored in
            // inputDevices, so the two never collide.
            append(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1)
            append(AudioDeviceInfo.TYPE_USB_DEVICE, 7)
        }
    }

    val deviceTypeMap = DeviceTypeMap()

    init {
        routeState.value = 0
        currentOutputType = 0
        currentInputType = 0

        Log.d(LOG_TAG, "DEVICE_ MANAGER ->setupNewAPI")

        // With a null handler the callback runs on the main looper, and the system reports already
        // connected devices through onAudioDevicesAdded right after registration.
        audioManager.registerAudioDeviceCallback(AudioDeviceListener(this),null)
    }

    // Route value 6 is Bluetooth SCO, 5 is Bluetooth A2DP.
    fun getActiveDeviceId(): Int {
        // The current output route's key must exist in outputDevices below, since the lookups use
        // !!.
        if (currentOutputType == 0) return 0
        // With a headset mic on an SCO route, SCO is started in call mode and the SCO device is
        // returned; other routes return their own device.
        val isBluetooth = if (routing.isHeadsetMic()) {
            if (currentOutputType == 6) {
                audioManager.isBluetoothScoOn = true
                audioManager.mode = AudioManager.MODE_IN_CALL
                audioManager.startBluetoothSco()
                true
            } else false
        } else {
            // Without a headset mic, SCO is stopped and the A2DP device under key 5 is preferred,
            // falling back to the SCO device itself.
            if (currentOutputType == 6) {
                audioManager.isBluetoothScoOn = false
                audioManager.mode = AudioManager.MODE_NORMAL
                audioManager.stopBluetoothSco()

                return outputDevices[5]?.id ?: outputDevices[currentOutputType]!!.id
            }
            true
        }
        val routType = if (isBluetooth) currentOutputType else currentOutputType
        return outputDevices[routType]!!.id
    }

}
