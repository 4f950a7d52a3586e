/*
 * Keeps the app's audio settings as state flows and mirrors each change into SharedPreferences.
 * Every flow is seeded from a stored preference, or a fixed default, when the manager is built.
 * The setters and the two delegated denoiser properties update a flow first and then persist it
 * through savePreference or saveFlag. An init coroutine then loads the current hearing profile
 * from ProfileDao on the IO dispatcher and replaces the placeholder profile. The long list of
 * getters near the end only re-exposes the same flows under other names, so the flows are the
 * single source of state.
 */
package audio2

import android.content.Context
import android.content.SharedPreferences
import app.hearing.AppUtils.Companion.createProfile
import app.hearing.AppUtils.Companion.isUnmeasured
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.model.Profile
import app.profile2.ProfileDao
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class AudioEffectsManager(
    context: Context,
    private val scope: CoroutineScope,
    private val profileRepository: ProfileDao,
    val prefs: SharedPreferences
) {
    /**
     * Holds createProfile(40) as a placeholder until the init coroutine loads the stored or
     * current profile; it is also the fallback when no profile is found.
     */
    private val _profileFlow = MutableStateFlow(createProfile(40))
    val profileFlow = _profileFlow.asStateFlow()

    private val _pickedAgeFlow = MutableStateFlow(createProfile(prefs.getInt("sp_picked_age", 40)))
    val pickedAgeFlow = _pickedAgeFlow.asStateFlow()
    /**
     * Any stored ID counts as true here, including the empty string that setProfile writes for an
     * unmeasured profile; the init coroutine later replaces this with whether a profile was
     * actually loaded.
     */
    private val _hasProfileFlow = MutableStateFlow(prefs.getString("SP Profile ID", null) != null)
    val hasProfileFlow = _hasProfileFlow.asStateFlow()
    private val _advancedTestFlow = MutableStateFlow(prefs.getBoolean("sp_advanced_test", false))
    val advancedTestFlow = _advancedTestFlow.asStateFlow()
    var denoiserValue: Int by DenoiserValueProperty(
        initialValue = prefs.getInt("SP Denoiser Value", 3),
        manager = this
    )
    var denoiserFlag: Boolean by DenoiserFlagProperty(
        initialValue = prefs.getBoolean("SP Denoiser Flag", false),
        manager = this
    )
    /**
     * Must stay below denoiserValue and denoiserFlag because it reads both; for example, flag
     * false and value 3 start the flow at 0, and flag true starts it at 3. The delegates only
     * write this flow on later assignments, never during construction.
     */
    private val _denoiserValueFlow =
        MutableStateFlow(if (!denoiserFlag) 0 else denoiserValue)
    val denoiserValueFlow = _denoiserValueFlow.asStateFlow()
    private val _formulaValueFlow = MutableStateFlow(prefs.getInt("SP Formula Value", 4))
    val formulaValueFlow = _formulaValueFlow.asStateFlow()
    private val _ownVoiceFlow = MutableStateFlow(prefs.getBoolean("SP Own Voice Flag", false))
    /**
     * Exposes the mutable flow itself, so callers can write it; such writes are not persisted by
     * this class.
     */
    val ownVoiceFlow = _ownVoiceFlow
    private val _headsetMicFlow = MutableStateFlow(prefs.getBoolean("SP Is Headset Mic", false))
    val headsetMicFlow = _headsetMicFlow.asStateFlow()
    /**
     * Always starts at 0.0; only setOutputGain changes it here.
     */
    private val _outputGainFlow = MutableStateFlow(0.0)
    val outputGainFlow = _outputGainFlow.asStateFlow()
    private val _profileFlagFlow = MutableStateFlow(prefs.getBoolean("SP Profile Flag", false))
    /**
     * A plain var: assigning it changes neither _compressionFlow nor the stored preference.
     */
    var compressionValue: Int = prefs.getInt("SP Compression Value", 2)
    /**
     * With "SP Compression FLAG" false and the default value of 2 the flow starts at 2; with the
     * flag true it starts at 4, whatever the stored value is.
     */
    private val _compressionFlow = MutableStateFlow(
        if (!prefs.getBoolean("SP Compression FLAG", false)) compressionValue else 4
    )
    val compressionFlow = _compressionFlow.asStateFlow()
    /**
     * No mutable reference is kept, so these two hold the value read at construction for the
     * manager's lifetime.
     */
    val afsFlow = MutableStateFlow(prefs.getBoolean("SP AFS Flag", true)).asStateFlow()
    val rustlingFlow =
        MutableStateFlow(prefs.getBoolean("SP Rustling Flag", false)).asStateFlow()
    private val _bassFlow = MutableStateFlow(prefs.getFloat("SP Bass", 0.0f).toDouble())
    /**
     * Like ownVoiceFlow, these four return the MutableStateFlow, and direct writes to them are not
     * saved to preferences.
     */
    val bassFlow = _bassFlow
    private val _trebFlow = MutableStateFlow(prefs.getFloat("SP Treb", 0.0f).toDouble())
    val trebFlow = _trebFlow
    private val _freqFlow = MutableStateFlow(prefs.getFloat("SP Freq", 0.0f).toDouble())
    val freqFlow = _freqFlow
    private val _balanceFlow = MutableStateFlow(prefs.getFloat("SP Balance", 0.0f).toDouble())
    val balanceFlow = _balanceFlow
    val lorranorMaskState = MutableStateFlow(prefs.getBoolean("SP Lorranor Mask", false))
    val lorranorMaskFlow = lorranorMaskState.asStateFlow()
    /**
     * getString's nullable result falls back to an empty string.
     */
    val lorranorFreqState =
        MutableStateFlow(prefs.getString("SP Lorranor Freq", "") ?: "")
    val lorranorFreqFlow = lorranorFreqState.asStateFlow()
    private val _freqCompFlow = MutableStateFlow(prefs.getBoolean("SP Freq Comp", false))
    val freqCompFlow = _freqCompFlow.asStateFlow()
    private val _dynamicTresholdsFlow =
        MutableStateFlow(prefs.getBoolean("SP Dynamic Tresholds", false))
    val dynamicTresholdsFlow = _dynamicTresholdsFlow.asStateFlow()


    // Getters and Setters
    fun getFormulaValue(): Int = formulaValueFlow.value
    fun isHeadsetMic(): Boolean = _headsetMicFlow.value

    // Writes the value with the type its key is stored as; unknown keys are ignored
    fun savePreference(value: Any?, key: String) {
        // Each value is cast to the type its key is stored as, so a null or a mismatched type
        // throws before anything is written. Doubles are narrowed to Float, which can lose
        // precision.
        val editor = prefs.edit()
        when (key) {
            "SP Denoiser Value", "SP Formula Value", "SP Compression Value", "SP UrbanDenoiser Value" -> editor.putInt(key, value as Int)
            "SP Compression FLAG", "SP Denoiser Flag", "SP Profile Flag", "SP AFS Flag", "SP Rustling Flag", "SP UrbanDenoiser Flag", "SP IA Flag", "SP Super Boost Flag", "SP Own Voice Flag", "SP Is Headset Mic", "SP Freq Comp", "SP Lorranor Mask", "SP Dynamic Tresholds" -> editor.putBoolean(key, value as Boolean)
            "SP Bass", "SP Treb", "SP Freq", "SP Balance", "SP Output Gain" -> editor.putFloat(key, (value as Double).toFloat())
            "SP Lorranor Freq", "SP Profile ID" -> editor.putString(key, value as String)
            else -> return
        }
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        // Keys that match no branch return earlier, so nothing is written for them.
        editor.apply()
    }

    fun saveFlag(key: String, value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    // Public method to set the output gain
    fun setOutputGain(gain: Double) {
        _outputGainFlow.value = gain
        savePreference(gain, "SP Output Gain")
    }

    fun setFormulaValue(value: Int) {
        _formulaValueFlow.value = value
        savePreference(value, "SP Formula Value")
    }

    /**
     * An unmeasured profile stores an empty ID and clears the profile flag but leaves
     * _hasProfileFlow unchanged. A measured one stores its ID, sets both flags and marks that a
     * profile exists. The profile is published in either case.
     */
    fun setProfile(profile: Profile) {
        if (isUnmeasured(profile)) {
            savePreference("", "SP Profile ID")
            _profileFlagFlow.value = false
            saveFlag("SP Profile Flag", false)
        } else {
            savePreference(profile.id.toString(), "SP Profile ID")
            _profileFlagFlow.value = true
            saveFlag("SP Profile Flag", true)
            _hasProfileFlow.value = true
        }
        _profileFlow.value = profile
    }

    init {
        // Runs the DAO lookups off the main thread; each assignment below overwrites the flows
        // with whatever was found.
        scope.launch(Dispatchers.IO) {
            val profileId = prefs.getString("SP Profile ID", null)
            // A missing or empty ID falls back to the DAO's current profile, so the empty ID
            // stored for an unmeasured profile behaves like no ID on the next start.
            val profile = if (profileId.isNullOrEmpty()) {
                profileRepository.getCurrentProfile()
            } else {
                profileRepository.getProfileById(profileId)
            }
            _hasProfileFlow.value = profile != null
            _profileFlow.value = profile ?: createProfile(40)
        }
    }
    // The same values under the names the screens, view models and the engine read them by.
    val customProfile get() = profileFlow
    val customProfileState get() = profileFlow
    val savedProfile get() = profileFlow
    fun setCustomProfile(profile: Profile) = setProfile(profile)
    val defaultProfile get() = pickedAgeFlow
    val defaultProfileState get() = pickedAgeFlow
    /**
     * Several of these aliases return the private mutable flow instead of its read-only view, so
     * writes through them bypass persistence.
     */
    val pickedAgeState get() = _pickedAgeFlow
    val hasCustomProfile get() = _hasProfileFlow
    val hasCustomProfileState get() = hasProfileFlow
    val advancedTestState get() = _advancedTestFlow
    val denoiserValueState get() = denoiserValueFlow
    val noiseReduction get() = denoiserValueFlow
    val formulaState get() = formulaValueFlow
    fun formula() = getFormulaValue()
    val outputState get() = outputGainFlow
    val outputGainState get() = outputGainFlow
    val outputGain get() = outputGainFlow
    val compressionState get() = _compressionFlow
    val compression get() = compressionFlow
    val ownVoiceState get() = ownVoiceFlow
    val ovs get() = ownVoiceFlow
    val headsetMicState get() = _headsetMicFlow
    fun isExternalMic() = isHeadsetMic()
    val bassState get() = bassFlow
    val bass get() = bassFlow
    val trebleState get() = trebFlow
    val treble get() = trebFlow
    val balanceState get() = balanceFlow
    val balance get() = balanceFlow
    val freqState get() = freqFlow
    val afc get() = afsFlow
    val rs get() = rustlingFlow
    val freqCompState get() = _freqCompFlow
    val dynamicThresholdsState get() = _dynamicTresholdsFlow
    fun saveBooleanSetting(key: String, value: Boolean) = saveFlag(key, value)

    /** True while the hearing aid plays the microphone through the engine (the engine wrapper sets it). */
    val isRunning = MutableStateFlow(false)

    /**
     * ObservableProperty calls afterChange after each assignment but not for the initial value, so
     * construction does not publish or save anything.
     */
    private class DenoiserValueProperty(
        initialValue: Int,
        private val manager: AudioEffectsManager
    ) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            manager._denoiserValueFlow.value = newValue
            manager.savePreference(newValue, "SP Denoiser Value")
        }
    }

    private class DenoiserFlagProperty(
        initialValue: Boolean,
        private val manager: AudioEffectsManager
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Setting the flag to false publishes 0; setting it to true republishes the stored
            // strength, for example 3.
            manager._denoiserValueFlow.value = if (newValue) manager.denoiserValue else 0
            manager.saveFlag("SP Denoiser Flag", newValue)
        }
    }

}
