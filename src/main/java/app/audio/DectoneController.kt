/*
 * Keeps a native hearing-aid engine's options in step with many settings flows and the system
 * volume, and owns the recorders and playback built on that engine. The init block starts one
 * collector per flow. Each collector writes one field of the engine's options and pushes the whole
 * object back through applyOptions. Engine access goes through ensureEngine, which applies options
 * and a temp file path whenever the engine reports it is not initialized, and recorders are built
 * lazily on top of it. Route changes tear down processing and the native engine, and focus changes
 * pause it and stop playback.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.SystemVolumeMonitor
import model.TinnitusProfile
import com.google.gson.Gson
import com.evnovio.petralex.PetralexOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import recorder.RecorderController
import recorder.Recorder as SpeechRecorder
import recording.Recorder as AudioRecorder
import player.RecordPlayer
import app.repository.RecordRepository

/**
 * Registers itself as the audio focus listener, so requestFocus passes this object to
 * AudioManager.
 */
class DectoneController(
    private val context: Context,
    private val scope: CoroutineScope,
    @get:JvmName("engineNdk") val engine: DectoneNdk,
    private val settings: AudioEffectsManager,
    private val volumeState: SystemVolumeMonitor,
    private val audioDevices: AudioRouteManager,
    private val paths: RecordRepository,
    private val recordPlayer: RecordPlayer,
) : AudioManager.OnAudioFocusChangeListener {

    var recorder: RecorderController? = null
    /** The speech recognizer's audio source (the engine's microphone), made by the object graph. */
    @get:JvmName("continuousRecorderOrNull")
    var continuousRecorder: SpeechRecorder? = null
    private var player: RecordPlayer? = null
    /**
     * This is re-read from the engine on every access, not cached, so each collector edits
     * whatever options object the engine currently exposes.
     */
    private val options get() = engine.options

    init {
        // Each collector is a child coroutine of the given scope and runs until that scope is
        // cancelled.
        scope.launch {
            // The microphone type is re-read from the headset setting only when the gain changes,
            // so it reflects that setting at the moment of the gain emission.
            launch { settings.outputGainFlow.collect { d -> options.outputGain = d; options.isMicType = !settings.isHeadsetMic(); engine.applyOptions(options) } }
            // The engine holds the profile the hearing aid shows (a saved or chosen one, else the picked age's).
            launch { combine(settings.profileFlow, settings.pickedAgeFlow) { own, age -> engine.useProfile(own, age) }.collect() }
            launch { settings.formulaValueFlow.collect { f -> options.formula = f; engine.applyOptions(options) } }
            // The denoiser value is scaled by a quarter, so a setting of 4 becomes 1.0.
            launch { settings.denoiserValueFlow.collect { n -> options.noiseReduction = n * 0.25; engine.applyOptions(options) } }
            launch { settings.bassFlow.collect { b -> options.bass = b; engine.applyOptions(options) } }
            launch { settings.trebFlow.collect { t -> options.treb = t; engine.applyOptions(options) } }
            launch {
                settings.headsetMicFlow.collect { b ->
                    val ndk = getEngine()
                    // Streams are restarted only on an engine that is initialized but not
                    // processing.
                    if (ndk.isInitialized && !ndk.isRunning.value) {
                        // Restart the native streams on the selected input device
                        val id: Int
                        val routes = ndk.audioRoutes
                        if (b) {
                            val inputType = routes.currentInputType
                            // With the headset mic on, input type 0 keeps id 0 and any other type
                            // uses that device's id. With it off, a non-zero type switches to the
                            // device at key 1. A missing map entry throws at the !! operator.
                            id = if (inputType == 0) 0 else routes.inputDevices[inputType]!!.getId()
                        } else {
                            id = if (routes.currentInputType != 0) routes.inputDevices[1]!!.getId() else 0
                        }
                        val out = routes.getActiveDeviceId()
                        ndk.nativeEngine.nativeRestartStreams(id, out)
                    }
                }
            }
            launch {
                // Every emitted route state stops the engine and recorder, then releases native
                // resources. The next getEngine call re-applies options before use.
                audioDevices.routeStateView.collect {
                    engine.stopProcessing(); recorder?.stopRecorder(); releaseNative()
                }
            }
            launch { settings.ownVoiceFlow.collect { v -> options.ovs = v; engine.applyOptions(options) } }
            launch { settings.balanceFlow.collect { b -> options.balance = b; engine.applyOptions(options) } }
            launch { settings.compressionFlow.collect { c -> options.compression = c; engine.applyOptions(options) } }
            launch { settings.lorranorMaskFlow.collect { t -> options.lorranor = t; engine.applyOptions(options) } }
            launch { settings.afsFlow.collect { a -> options.afc = a; engine.applyOptions(options) } }
            launch { settings.rustlingFlow.collect { r -> options.rs = r; engine.applyOptions(options) } }
            launch {
                settings.lorranorFreqFlow.collect { f ->
                    if (f != "") {
                        Gson().fromJson(f, TinnitusProfile::class.java).let { profile ->
                            options.lorranorFrequency = (when { profile.leftFrequency > 0 -> profile.leftFrequency; profile.rightFrequency > 0 -> profile.rightFrequency; else -> 3000 }).toInt()
                            engine.applyOptions(options)
                        }
                    }
                }
            }
            launch { settings.freqCompFlow.collect { c -> options.compressionFreq = c; engine.applyOptions(options) } }
            launch { settings.dynamicTresholdsFlow.collect { t -> options.dynamicThreshold = t; engine.applyOptions(options) } }
            // Volume is normalised against the maximum in floating point. For example, 7 of 15
            // gives about 0.467 rather than an integer 0.
            launch { volumeState.volumeFlow.collect { v -> options.sysVolume = v.toDouble() / volumeState.maxVolume; getEngine().applyOptions(options) } }
        }
    }

    @Synchronized
    fun getEngine(): DectoneNdk = ensureEngine()

    // The engine under the names its callers use.
    fun processor(): DectoneNdk = getEngine()

    fun dectoneNdk(): DectoneNdk = getEngine()

    /** Stops the hearing aid. */
    fun stopEffect() = getEngine().stopProcessing()

    /**
     * The lock makes concurrent callers share one recorder instance, created on first call.
     */
    @Synchronized
    fun getContinuousRecorder(): SpeechRecorder =
        continuousRecorder ?: SpeechRecorder(getEngine()).also { continuousRecorder = it }

    @Synchronized
    fun getRecorder(): AudioRecorder {
        if (recorder == null) {
            recorder = RecorderController(ensureEngine(), paths)
            // The player is assigned only when the first recorder is built, so stopPlayback does
            // nothing before getRecorder has been called.
            if (player == null) player = recordPlayer
        }
        return recorder!!
    }

    @Synchronized
    private fun ensureEngine(): DectoneNdk {
        // This block never sets isInitialized itself, so it runs again on every call until
        // something else marks the engine initialized.
        if (!engine.isInitialized) {
            engine.applyOptions(options)
            engine.setPath(paths.tempFilePath())
        }
        return engine
    }

    fun stopPlayback() { player?.stop() }

    fun releaseNative() {
        // The flag becomes false only when the native release reports success, but onReleased runs
        // in either case.
        if (engine.isInitialized) { val ok = engine.nativeEngine.nativeRelease(); engine.isInitialized = !ok; engine.onReleased() }
    }

    /** 1 when audio focus is granted. */
    fun requestFocus(): Int =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

    override fun onAudioFocusChange(focusChange: Int) {
        // Loss or none pauses the engine, and transient loss skips the pause; both then stop
        // playback, while any other change returns first.
        when { focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_NONE -> getEngine().stopProcessing(); focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {}; else -> return }
        stopPlayback()
    }
}
