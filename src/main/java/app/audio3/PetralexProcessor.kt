/*
 * Sits in the player's effect chain: configure turns the mono stream format into stereo and sets
 * up the native engine with its sample rate, then process turns each 256-sample mono buffer into
 * 512 stereo samples. When enabled, every buffer first refills the one shared options object from
 * the profile, the effect settings and the system volume, then hands it to the native engine. When
 * disabled, samples are only copied into both channels.
 */
package app.audio3

import app.audio.DectoneNdk
import app.hearing.AppUtils
import app.model.Profile
import audio.player.AudioFormat2
import effects.AudioEffect
import audio2.AudioEffectsManager
import audio2.SystemVolumeMonitor
import com.evnovio.petralex.PetralexOptions

/**
 * Applies hearing-compensation processing via the native Petralex engine.
 * Maintains the current [Profile] and rebuilds [PetralexOptions] on each buffer.
 */
class PetralexProcessor(
    val settings: AudioEffectsManager,

    val volumeSettings: SystemVolumeMonitor,
    val nativeBridge: DectoneNdk

) : AudioEffect {
    // region Fields

    /** The active hearing profile. */
    var profile: Profile = AppUtils.createProfile(35)

    /**
     * One instance, changed in place by buildOptions and passed to the native engine on every
     * buffer.
     */
    val options = PetralexOptions.createWithDefaults()

    /** Whether processing is enabled. */
    var enabled: Boolean = true

    // endregion

    // region AudioEffect

    override fun process(input: ShortArray, format: AudioFormat2): ShortArray {
        // Input is always 256 mono samples; anything else throws before any processing.
        check(input.size == 256) { "Buffer must be 256, but equal ${input.size}" }

        return if (enabled) {
            // Rebuilding on every buffer lets a changed setting or volume take effect from the
            // next buffer on.
            this.buildOptions()
            check(input.size == 256) { "Buffer must be 256" }
            val res = nativeBridge.nativeEngine.nativePetralexProcess(input, options)
            require(res.size == 512) { "Assume stereo with 512 samples but passed ${res.size}" }
            res
        } else {
            // Bypass duplicates each mono sample into left and right: output indexes 0 and 1 take
            // input[0], indexes 2 and 3 take input[1], giving 512 samples from 256.
            ShortArray(input.size * 2) { index -> input[index / 2] }
        }

    }

    /**
     * Accepts only a mono format and changes that same object to two channels, matching the
     * doubled buffers process returns.
     */
    override fun configure(format: AudioFormat2): AudioFormat2 {
        check(format.channelCount == 1) { "Wrong channel count ${format.channelCount}" }
        format.channelCount = 2
        nativeBridge.nativeEngine.nativeConfigureStandalonePetralex(format.sampleRate,1)
        return format
    }

    // endregion

    // region Internal

    fun buildOptions(): PetralexOptions {
        val prof = profile
        val levels =prof.leftAudiogram
        options.setProfile(levels,prof.rightAudiogram, null, null)
        options.bass = settings.bassFlow.value.toDouble()
        options.treb = settings.trebFlow.value.toDouble()
        // The denoiser setting is scaled by a quarter, so a setting of 4 gives 1.0.
        options.noiseReduction = settings.denoiserValueState.value.toDouble() * .25
        options.compression = settings.compressionState.value
        options.formula = settings.getFormulaValue()
        options.afc = settings.afsFlow.value
        options.outputGain = settings.outputGainState.value.toDouble()
        options.balance = settings.balanceState.value.toDouble()
        // A profile with only the left ear tested maps to 0, only the right to 1, and any other
        // value to 2.
        options.testedEars = when (prof.testedEars) {

            Profile.TestedEars.ONLY_LEFT -> 0
            Profile.TestedEars.ONLY_RIGHT -> 1
            else -> 2
        }

        // Volume as a fraction of the maximum, for example 7 of 15 gives about 0.47.
        options.sysVolume = (volumeSettings.volumeFlow.value.toDouble() / volumeSettings.maxVolume)
        return options
    }

}
