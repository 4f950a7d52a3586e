package app.audio

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.model.Profile
import app.profile.AppStateController
import app.profile.ProfileState
import app.profile.ProfileType
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.HeadsetVolumeTracker
import audio2.SystemVolumeMonitor
import com.evnovio.petralex.INdkRecorder
import com.evnovio.petralex.PetralexOptions
import com.evnovio.petralex.Petralex2Bridge
import com.evnovio.petralex.Tick
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app's handle on the native engine (Petralex2Bridge): configures and starts its streams, pushes the
 * options, switches the hearing aid on and off and serves as the dictaphone's native recorder.
 */
class DectoneNdk(
    val context: Context,
    val appState: AppStateController,
    val audioEffectsManager: AudioEffectsManager,
    val audioRoutes: AudioRouteManager,
    audioSystem: HeadsetVolumeTracker,
    val audioSettings: SystemVolumeMonitor,
) : INdkRecorder {
    val nativeEngine: Petralex2Bridge = Petralex2Bridge.INSTANCE
    val bridge: Petralex2Bridge get() = nativeEngine

    /** True once the engine is configured and its streams run; cleared when it is released. */
    @Volatile
    var isInitialized = false

    /** True while the hearing aid plays the microphone through the engine. */
    val isRunning get() = audioEffectsManager.isRunning

    var currentProfile: Profile? = null
    val options: PetralexOptions = PetralexOptions.createWithDefaults()

    private var recordPath: String? = null
    private var pendingOptions: PetralexOptions? = null
    private val tick = Tick()

    /** Options reach the engine once it is initialized; until then the latest are kept for it. */
    @Synchronized
    fun applyOptions(options: PetralexOptions) {
        if (isInitialized) nativeEngine.nativeSetPetralexOptions(options) else pendingOptions = options
    }

    /** The file the engine records to; the engine is configured with it and started. */
    @Synchronized
    fun setPath(path: String) {
        recordPath = path
        initialize()
    }

    /** Makes sure the engine is configured and streaming before the hearing aid starts. */
    @Synchronized
    fun reset() {
        initialize()
    }

    private fun initialize() {
        if (isInitialized) return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull() ?: 48000
        if (nativeEngine.nativeConfigureWith(rate, 1, rate, 2, 0, recordPath) && nativeEngine.nativeStartStreams()) {
            isInitialized = true
            pendingOptions?.let { nativeEngine.nativeSetPetralexOptions(it) }
        }
    }

    /** Called once the engine has switched processing on. */
    fun onStarted() {
        isRunning.value = true
    }

    /** The engine was released (route change): nothing plays any more. */
    fun onReleased() {
        if (isRunning.value) {
            isRunning.value = false
            appState.state.value = ProfileState.ProfileOff(profileType())
        }
    }

    /**
     * Gives the engine the profile the hearing aid shows: [own] when it is a stored one (row id above 0), else the age-based
     * [byAge]. A running engine plays it at once; a start keeps it.
     */
    fun useProfile(own: Profile, byAge: Profile) {
        val profile = if (own.id > 0L) own else byAge
        currentProfile = profile.copyProfile()
        options.setProfile(profile.dbsLeft, profile.dbsRight, null, null)
        applyOptions(options)
    }

    /** A stored profile (row id above 0) is the user's own; age presets and the placeholder are defaults. */
    fun profileType(): ProfileType = if ((currentProfile?.id ?: 0L) > 0L) ProfileType.Custom else ProfileType.Default

    /** Stops the hearing aid: processing off, app state off and the foreground service told to drop the profile. */
    fun stopProcessing() {
        if (!isRunning.value) return
        nativeEngine.nativeSetPetralexOn(false)
        isRunning.value = false
        appState.state.value = ProfileState.ProfileOff(profileType())
        context.sendBroadcast(
            Intent("action_stop_app_service").putExtra("service_key_command", 3).setPackage(context.packageName)
        )
    }

    override fun getCurrentTick(): Tick {
        nativeEngine.nativeUpdateTick(tick)
        return tick
    }

    override fun startRecordToBuffer() = nativeEngine.nativeRecordToCircularBuffer()

    override fun routeRecordToFile() = nativeEngine.nativeRouteRecordToFile()

    override fun pauseRecorder() = nativeEngine.nativePauseRecord()

    override fun resumeRecorder() = nativeEngine.nativeResumeRecord()

    override fun stopRecorder() = nativeEngine.nativeStopRecord()

    override fun saveRecord(): String? = nativeEngine.nativeSaveRecord()

    override fun getLastAmplitudes(count: Int): FloatArray = nativeEngine.nativeLastAmplitudes(count)

    override fun getAllAmplitudes(): FloatArray? = nativeEngine.nativeAllAmplitudes()
}
