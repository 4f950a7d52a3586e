package presentation.viewmodel

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.audio.DectoneController
import app.hearing.HearingAidScreenState
import app.preset.PresetManager
import app.profile.AppStateController
import app.profile.ProfileState.ProfileOff
import app.profile.ProfileState.ProfileOn
import app.profile.ProfileType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.storage.ProfileDaoHolder
import audio2.AudioEffectsManager
import com.algorithm.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.hearing.AppUtils
import app.model.Profile
import speech.SpeechRecognizerController
import ui.hearingtest.HearingTestResultEffect
import ui.hearingtest.SaveProfileAction
import java.io.File

class MainViewModel(
    private val sp: SharedPreferences,
    private val appState: AppStateController,
    val profileRepository: ProfileDaoHolder,
    val audioEffectsManager: AudioEffectsManager,
    private val mediaManager: DectoneController,
    val remoteConfig: FirebaseRemoteConfig,
    private val appRecognizer: SpeechRecognizerController
) : ViewModel() {
    var isHandled = false
    /**
     * Filled asynchronously by refreshProfileList; empty until that job finishes.
     */
    var profileList: List<Profile> = emptyList()

    private val _startupDone = MutableStateFlow(false)
    val startupDone = _startupDone.asStateFlow()
    val presetManager = PresetManager()
    val isWorking = MutableStateFlow(false)
    val isProfileLoading = MutableStateFlow(false)

    /**
     * Combines all the states needed for the HearingAidScreen.
     */
    val hearingAidScreenState: StateFlow<HearingAidScreenState> =
        presetManager.presetState.map { HearingAidScreenState(presetState = it) }.let { screenState ->
            combine(
                appState.state,
                isWorking,
                isProfileLoading,
                screenState,
            ) { profileState, working, loading, state ->
                state.copy(profileState, working, loading)
            }
                .stateIn(
                    viewModelScope, SharingStarted.Eagerly,
                    HearingAidScreenState(presetState = presetManager.presetState.value)
                )
        }

    private val allProfiles = profileRepository.profileDao.observeAll()
    val profiles = allProfiles
    val customProfile = audioEffectsManager.customProfileState
    val defaultProfile = audioEffectsManager.defaultProfileState
    val hasCustomProfile = audioEffectsManager.hasCustomProfileState

    private val _errorMessage = MutableStateFlow<Any?>(null)
    val errorMessage: MutableStateFlow<Any?> = _errorMessage

    init {
        // Check first run
        if (isFirstRun()) {
            // First launch: startup completes after 3 seconds
            viewModelScope.launch {
                // startupDone exposes this flag, so it turns true once startup has finished.
                delay(3000)
                _startupDone.value = true
            }
        } else {
            // Not first run - mark as done immediately
            _startupDone.value = true
        }
        // Mark that the app has started
        sp.edit().putBoolean("sp_first_start", true).apply()
        // Both jobs run in the background on IO, so init returns before the list is loaded or the
        // files are removed.
        refreshProfileList()
        checkAndCleanTempWavDir()
    }

    private val _selection = MutableStateFlow<Profile?>(null)
    val selection: StateFlow<Profile?> = _selection.asStateFlow()

    private val _pairsLive = MutableStateFlow<Pair<Profile?, Profile?>>(Pair(null, null))
    val pairsLive: StateFlow<Pair<Profile?, Profile?>> = _pairsLive.asStateFlow()

    private val _event = MutableStateFlow<Profile?>(null)
    val event: StateFlow<Profile?> = _event.asStateFlow()

    // The screens read these values under the following names.
    val prefs get() = sp
    val uiState get() = hearingAidScreenState
    val profileListState get() = profiles
    val currentProfile get() = customProfile
    val profileStateFlow get() = audioEffectsManager.profileFlow
    val isListening get() = audioEffectsManager.isRunning
    /** The profile a finished test made, until it is saved. */
    val selectedProfile get() = _selection
    val selectedProfileFlow get() = selection
    /** The two profiles to compare: the active one first, the one picked second. */
    val pendingPair get() = _pairsLive
    val pendingPairFlow get() = pairsLive
    val pendingProfile get() = _event
    val headsetMode = MutableStateFlow(false)
    val headsetModeUpdates = MutableStateFlow(false)
    var isPatientStart = false

    fun mediaManager() = mediaManager

    fun repeatUntilProfileIsDeleted(profile: Profile) = deleteProfile(profile)

    /** Makes [profile] the active one and hands the engine, which may be playing, the profile the hearing aid shows. */
    fun applyProfile(profile: Profile) {
        selectProfile(profile)
        mediaManager.processor().useProfile(profile, defaultProfile.value)
    }

    /** A quick test's result: the result screen shows [profile] in place of the test. */
    fun onTestFinished(profile: Profile, navController: NavController) =
        HearingTestResultEffect(mutableStateOf(profile), this, navController)

    /**
     * Names the tested profile (an empty or taken [name] becomes the first free "Profile N"), gives it
     * the icon [iconIndex] of AppUtils.profileIcons, stores it as the active profile and opens the
     * hearing aid.
     */
    fun addNewProfileToList(name: String, iconIndex: Int, navController: NavController) =
        SaveProfileAction(this, navController, mutableStateOf(iconIndex), mutableStateOf(name))()

    fun isFirstRun(): Boolean {
        // Reads true when the key has never been written.
        return sp.getBoolean("sp_first_run", true)
    }

    fun isNameAvailable(name: String?): Boolean {
        // Exact, case-sensitive match; a null name matches only a profile whose name is null.
        return profileList.none { it.name == name }
    }

    fun selectProfile(profile: Profile) {
        audioEffectsManager.setCustomProfile(profile)
        // Keeps the current on or off state and switches it to the custom profile.
        appState.state.value = when (appState.state.value) {
            is ProfileOn -> ProfileOn(ProfileType.Custom)
            else -> ProfileOff(ProfileType.Custom)
        }
    }

    /**
     * Removes the profile from the database and selects the first remaining one,
     * or the default profile if none is left.
     */
    fun deleteProfile(profile: Profile) {
        viewModelScope.launch {
            // Runs in a coroutine, so the caller returns before deletion and reselection finish;
            // profileList is not refreshed here.
            profileRepository.profileDao.delete(profile)
            val profiles = profileRepository.profileDao.getAll()
            if (profiles.isNotEmpty()) {
                audioEffectsManager.setCustomProfile(profiles[0])
            } else {
                audioEffectsManager.setCustomProfile(AppUtils.defaultProfile)
                // With no profiles left, the default preset is set and the flag cleared, so
                // startProcessing falls back to the default profile.
                audioEffectsManager.hasCustomProfile.value = false
            }
        }
    }

    private fun checkAndCleanTempWavDir() {
        viewModelScope.launch(Dispatchers.IO) {
            val context = App.appContext()
            val tempWavDir = File(context.getExternalFilesDir(null), "tempWav")

            val message = if (tempWavDir.exists()) {
                val files = tempWavDir.listFiles()
                if (!files.isNullOrEmpty()) {
                    for (file in files) {
                        if (file.isFile) {
                            file.delete()
                        } else if (file.isDirectory) {
                            // Bottom-up order deletes children before their directory, so the
                            // directory itself can be removed; delete results are ignored.
                            file.walkBottomUp().forEach { it.delete() }
                        }
                    }
                    "TempWav directory cleaned: ${tempWavDir.absolutePath}"
                } else {
                    "TempWav directory is already empty: ${tempWavDir.absolutePath}"
                }
            } else {
                "TempWav directory does not exist: ${tempWavDir.absolutePath}"
            }
        }
    }

    fun refreshProfileList() {
        viewModelScope.launch(Dispatchers.IO) {
            // Replaces the whole list from the IO dispatcher each time it is called.
            profileList = profileRepository.profileDao.getAll()
        }
    }
}
