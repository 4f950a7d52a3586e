/*
 * Feeds the hearing-aid screen with effect, volume and route flows from the injected managers, and
 * starts the audio engine. startProcessing picks the default or custom profile and writes it and
 * the effect settings into the processor's options. It then pushes the options to the native
 * bridge and, only if switching on succeeds, starts the foreground service and sets the state to
 * ProfileOn.
 */
package presentation.viewmodel

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.DectoneController
import app.profile.AppStateController
import app.profile.ProfileState.ProfileOff
import app.profile.ProfileState.ProfileOn
import app.profile.ProfileType
import audio.AudioRouteManager
import audio2.AudioEffectsManager
import audio2.SystemVolumeMonitor
import com.algorithm.hearmoon.service.HearmoonService
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.model.Profile

/**
 * Main viewmodel for hearing aid functionality
 */
class HearingAidViewModel(
    val appState: AppStateController,
    val audioEffectsManager: AudioEffectsManager,
    val mediaManager: DectoneController,
    val deviceManager: AudioRouteManager,
    audioSettings: SystemVolumeMonitor
) : ViewModel() {

    /**
     * Fetched once when the viewmodel is built; startProcessing configures and starts this same
     * processor instance.
     */
    val audioProcessor = mediaManager.processor()

    val outputState = audioEffectsManager.outputState
    val balanceState = audioEffectsManager.balanceState
    val formulaState = audioEffectsManager.formulaState

    // True while the device value is non-zero
    val deviceState = deviceManager.deviceState.map { it != 0 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * This is a snapshot read once at construction; later changes to advancedTestFlow do not update
     * it.
     */
    val advancedTestEnabled = audioEffectsManager.advancedTestFlow.value

    // What the hearing-aid screen shows.
    val inputLevel = audioSettings.volumeFlow
    val outputGain = audioEffectsManager.outputGainFlow
    /**
     * Seeded with the current denoiser value so the first read is right before the eager
     * collection emits; any non-zero value means on.
     */
    val isDenoiserOn = audioEffectsManager.denoiserValueFlow.map { it != 0 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, audioEffectsManager.denoiserValueFlow.value != 0)
    val isHeadsetConnected = deviceState
    val deviceStateFlow = deviceState

    /**
     * Restarts processing only while the state is ProfileOn; in any other state it does nothing.
     */
    fun onAppStateChanged() {
        if (appState.state.value is ProfileOn) {
            startProcessing()
        }
    }

    fun startProcessing() {
        // The custom profile is used only if one exists and the default one isn't the active one
        val profileType = if (!(audioEffectsManager.hasCustomProfile.value)) {
            ProfileType.Default
        } else {
            val currentAppState = appState.state.value
            when {
                // Compared with ==, so ProfileOn(ProfileType.Default) gives Default, while
                // ProfileOn(ProfileType.Custom) or any other state gives Custom.
                currentAppState == ProfileOff(ProfileType.Default) ||
                        currentAppState == ProfileOn(ProfileType.Default) -> ProfileType.Default

                else -> ProfileType.Custom
            }
        }
        val profile: Profile = when (profileType) {
            ProfileType.Custom -> audioEffectsManager.customProfile.value
            else -> audioEffectsManager.defaultProfile.value
        }

        val processor = audioProcessor
        // After reset, a profile the processor already holds is kept; only when it has none is a
        // copy of the chosen profile installed, so the choice above may go unused.
        processor.reset()
        if (processor.currentProfile == null) {
            processor.currentProfile = profile.copyProfile()
        }
        val current = processor.currentProfile
        if (current != null) {
            processor.options.setProfile(current.leftAudiogram, current.rightAudiogram, null, null)
            val effects = processor.audioEffectsManager
            processor.options.setBass(effects.bass.value)
            processor.options.setTreb(effects.treble.value)
            processor.options.setCompression(effects.compression.value)
            processor.options.setFormula(effects.formula())
            // Noise reduction is scaled by 0.25 before it is passed on, e.g. a setting of 2
            // becomes 0.5.
            processor.options.setNoiseReduction(effects.noiseReduction.value * 0.25)
            processor.options.setAfc(effects.afc.value)
            processor.options.setOutputGain(effects.outputGain.value)
            processor.options.setBalance(effects.balance.value)
            // 0 = left ear only, 1 = right ear only, 2 otherwise
            processor.options.setTestedEars(
                when (current.testedEars) {
                    Profile.TestedEars.ONLY_LEFT -> 0
                    Profile.TestedEars.ONLY_RIGHT -> 1
                    else -> 2
                }
            )
            processor.options.setOvs(effects.ovs.value)
            processor.options.setRs(effects.rs.value)
            processor.options.setMicType(!effects.isExternalMic())
            val settings = processor.audioSettings
            val maxVolume = settings.maxVolume.toDouble()
            // Volume is truncated to whole steps, then divided by the maximum: 7 of 15 gives about
            // 0.467.
            val currentVolume = settings.volumeFlow.value.toInt().toDouble()
            processor.options.setSysVolume(currentVolume / maxVolume)
        }
        val bridge = processor.bridge
        // Options reach the native side before it is switched on; if switching on returns false,
        // nothing below runs and the app state is left unchanged.
        bridge.nativeSetPetralexOptions(processor.options)
        if (bridge.nativeSetPetralexOn(true)) {
            processor.onStarted()
            val context = processor.context
            val intent = Intent(context, HearmoonService::class.java)
            intent.putExtra("service_key_command", 1)
            intent.putExtra("key_intent_profile", profile)
            context.startForegroundService(intent)
            processor.isRunning.value = true
            // The state comes from processor.profileType(), not from the local profileType chosen
            // above.
            processor.appState.state.value = ProfileOn(processor.profileType())
        }
    }
}
