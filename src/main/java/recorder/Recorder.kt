package recorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.audio.DectoneNdk
import com.evnovio.petralex.BufferCallback

/**
 * The speech recognizer's audio source: the native engine's microphone. While the engine's recognizer
 * runs, its buffers go to the callback set here, on the engine's audio thread.
 */
class Recorder(private val dectoneNdk: DectoneNdk) {

    enum class State { IDLE, RECOGNISING }

    private val _state = MutableLiveData(State.IDLE)
    val state: LiveData<State> = _state

    /** null detaches the current callback. */
    fun setCallback(callback: BufferCallback?) {
        dectoneNdk.bridge.nativeSetBufferCallback(dectoneNdk.bridge.nativeGetHandle(), callback)
    }

    /** Makes sure the engine streams, then switches its recognizer on. */
    fun start() {
        dectoneNdk.reset()
        if (dectoneNdk.bridge.nativeStartRecognizer()) {
            _state.value = State.RECOGNISING
        }
    }

    fun stop() {
        dectoneNdk.bridge.nativeStopRecognizer()
        _state.value = State.IDLE
    }

    fun stopContinuousRecording() = stop()
}
