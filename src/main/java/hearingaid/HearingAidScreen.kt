/*
 * Builds the hearing aid screen by reading state from four view models as Compose state and
 * passing it, with event lambdas, in a fixed positional order to hearingAidScreenContent. On
 * entry, one-shot effects clear first-start flags in shared preferences and, from API 33, offer
 * the notification permission. Paid actions (start, denoiser, recording) check
 * billingViewModel.isPurchased() and open the Premium route when it is false. Microphone work goes
 * through runIfPermissionGranted, with recordAudioRequester supplied as the lambda that asks for
 * RECORD_AUDIO. Dialog visibility lives in remembered flags, and the dialogs are drawn only while
 * those flags are true.
 */
package hearingaid

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.hearing.AppUtils.Companion.runIfPermissionGranted
import app.hearing.AppUtils.Companion.createProfile
import app.hearing.AppUtils.Companion.getModelId
import app.hearing.rememberPermissionRequester
import app.preset.Preset
import app.preset.PresetState
import app.ui.common.HearmoonDialog
import app.ui.dialog.ShowPermissionRationale
import com.media.hearmoon.R
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.HearingAidViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.SpeechSettingsViewModel

/**
 * Each view model setting is read through its StateFlow when a lambda runs, so handlers act on the
 * current value and not on the one captured at composition.
 */
@Composable
fun HearingAidScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    billingViewModel: BillingViewModel,
    hearingAidViewModel: HearingAidViewModel = hiltViewModel(),
    settingsViewModel: SpeechSettingsViewModel = hiltViewModel(),
) {
    // The context is captured here because the lambdas below run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // Keyed on Unit, so it runs once each time the screen enters composition; sp_first_start is
    // cleared on every such entry, and sp_first_run only while isFirstRun() reports true.
    LaunchedEffect(Unit) {
        mainViewModel.prefs.edit().putBoolean("sp_first_start", false).apply()
        if (mainViewModel.isFirstRun()) {
            mainViewModel.prefs.edit().putBoolean("sp_first_run", false).apply()
        }
    }

    // Both callbacks are empty, so a grant or denial changes nothing here; the user has to repeat
    // the action that asked for the microphone.
    val recordAudioRequester = rememberPermissionRequester(
        permission = Manifest.permission.RECORD_AUDIO,
        onGranted = {},
        onDenied = {},
    )
    // A denial of the notification permission sets this flag, and the dialog stays up until its
    // dismiss callback clears it.
    var showPostNotificationDenied by remember { mutableStateOf(false) }
    if (showPostNotificationDenied) {
        PermissionPostNotificationDeniedDialog(onDismiss = { showPostNotificationDenied = false })
    }

    // ---- POST_NOTIFICATIONS at launch ----
    val notificationPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        Manifest.permission.POST_NOTIFICATIONS else ""
    // The onDenied callback is the only path that sets showPostNotificationDenied.
    val notificationRequester = rememberPermissionRequester(
        permission = notificationPermission,
        onGranted = {},
        onDenied = { showPostNotificationDenied = true },
    )
    // The SDK check repeats the one above so that POST_NOTIFICATIONS is only named on API 33
    // (TIRAMISU) and later.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runIfPermissionGranted(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
                { notificationRequester() },
                {},
            )
        }
    }

    // ---- derived state / values ----

    val inputLevel by hearingAidViewModel.inputLevel.collectAsStateWithLifecycle()
    val outputGain by hearingAidViewModel.outputGain.collectAsStateWithLifecycle()
    val isDenoiserOn by hearingAidViewModel.isDenoiserOn.collectAsStateWithLifecycle()
    val isHeadsetConnected by hearingAidViewModel.isHeadsetConnected.collectAsStateWithLifecycle()

    // Defaults to 40 when sp_picked_age is absent; the value is remembered and re-read from prefs
    // only by the headset-mode and age handlers.
    var sessionAge by remember {
        mutableIntStateOf(mainViewModel.audioEffectsManager.prefs.getInt("sp_picked_age", 40))
    }

    // Resolved during composition because onOpenUrl runs outside composition and cannot call
    // stringResource.
    val defaultPlaceUrl = stringResource(id = R.string.url_hearmoon_default)
    val uiState by mainViewModel.uiState.collectAsStateWithLifecycle()
    val isListening by mainViewModel.isListening.collectAsStateWithLifecycle()
    // The screen's copy of the running flag, for the volume handler that clears it on the way to Premium.
    val listening = remember { mutableStateOf(isListening) }.apply { value = isListening }
    val currentProfile by mainViewModel.currentProfile.collectAsStateWithLifecycle()
    val defaultProfile by mainViewModel.defaultProfile.collectAsStateWithLifecycle()

    // Kept as a MutableState object, not only a delegate, so the same flag can be handed to
    // VolumeThresholdAction and set by the start dialog.
    val askHeadphones = remember { mutableStateOf(false) }
    var showAskHeadphones by askHeadphones
    if (showAskHeadphones) {
        AskHeadphonesDialog(onDismiss = { showAskHeadphones = false })
    }

    // whether the dialog confirming the hearing aid start is visible
    val showStartDialog = remember { mutableStateOf(false) }
    // Read once; later changes come only from the modelChanged effect below.
    var modelDir by remember { mutableStateOf(settingsViewModel.selectedModelName()) }

    // These values are collected under local names that differ from the view model property names,
    // and they reach the content call by position, so the order of arguments matters.
    val isProcessing by settingsViewModel.speechPanelOpen.collectAsStateWithLifecycle()
    val isLoading by settingsViewModel.isLoading.collectAsStateWithLifecycle()
    val vadEnabled by settingsViewModel.languageMenuVisible.collectAsStateWithLifecycle()
    val autoStartEnabled by settingsViewModel.fontMenuVisible.collectAsStateWithLifecycle()
    val fontSize by settingsViewModel.fontSize.collectAsStateWithLifecycle()
    val isActive by settingsViewModel.modelUnpacked.collectAsStateWithLifecycle()
    val modelChanged by settingsViewModel.modelChanged.collectAsStateWithLifecycle()
    val models by settingsViewModel.recognizedTexts.collectAsStateWithLifecycle()

    // Remembered so the string array is loaded once; later lookups into it need indexes within its
    // bounds or Kotlin array access throws.
    val languages = remember { context.resources.getStringArray(R.array.languages_array) }
    // Set from getModelId(modelDir) only on first composition; after that only onLanguageSelected
    // updates it.
    var selectedLanguage by remember { mutableStateOf(languages[getModelId(modelDir)]) }

    // Restarts whenever isActive changes, but resumes processing only on the change to true.
    LaunchedEffect(isActive) {
        if (isActive) {
            settingsViewModel.resumeProcessing()
        }
    }
    // Clearing modelChanged re-keys this effect, which then does nothing because the flag is
    // false; modelDir is re-read last so it shows the newly selected model.
    LaunchedEffect(modelChanged) {
        if (modelChanged) {
            settingsViewModel.resetTranscript()
            settingsViewModel.setModelChanged(false)
            settingsViewModel.speechEngine.setEnabled(false)
            modelDir = settingsViewModel.selectedModelName()
        }
    }

    // ---- Passed-in lambdas ----
    val onStartClick: () -> Unit = {
        if (!mainViewModel.audioEffectsManager.isRunning.value) {
            // When processing is not running, only purchasers see the confirmation dialog; others
            // go to Premium.
            if (billingViewModel.isPurchased()) {
                showStartDialog.value = true
            } else {
                navController.navigate(Screen.Premium.route)
            }
        } else {
            // When processing is already running, the saved profile is applied again, and the
            // panel toggles only if presetState equals Active(Preset.Default).
            mainViewModel.applyProfile(mainViewModel.audioEffectsManager.savedProfile.value)
            if (mainViewModel.uiState.value.presetState == PresetState.Active(Preset.Default)) {
                settingsViewModel.togglePanelExpanded()
            }
        }
    }
    // The review screen needs sp_need_review (default true) and a non-zero ReviewAndroidType.
    val onProfileClick: () -> Unit = {
        val needReview = mainViewModel.prefs.getBoolean("sp_need_review", true)
        // remote config decides whether the review screen is shown at all
        val target = if (needReview && mainViewModel.remoteConfig
                .getValue("ReviewAndroidType").asLong().toInt() != 0)
            Screen.Review
        else
            Screen.Profiles
        navController.navigate(target.route)
    }
    // Flips the manager's denoiser flag in place; for non-purchasers the click does nothing at
    // all.
    val onDenoiserClick: () -> Unit = {
        if (billingViewModel.isPurchased()) {
            val manager = hearingAidViewModel.audioEffectsManager
            manager.denoiserFlag = !manager.denoiserFlag
        }
    }
    // Purchasers get no response from this click.
    val onPremiumClick: () -> Unit = {
        if (!billingViewModel.isPurchased()) {
            navController.navigate(Screen.Premium.route)
        }
    }
    /////////////////////////////////////////// Event handle ////////////////////////////////////////

    val onVolumeChange: (Float) -> Unit = { newValue ->
        runIfPermissionGranted(
            context,
            Manifest.permission.RECORD_AUDIO,
            { recordAudioRequester() },
            VolumeThresholdAction(newValue, billingViewModel, navController, hearingAidViewModel, settingsViewModel, listening, askHeadphones),
        )
    }
    // Updates the live state first, then persists the value under the key "SP Is Headset Mic".
    val onHeadsetMicChange: (Boolean) -> Unit = { checked ->
        hearingAidViewModel.audioEffectsManager.headsetMicState.value = checked
        hearingAidViewModel.audioEffectsManager.saveFlag("SP Is Headset Mic", checked)
    }
    // Both headsetMode and headsetModeUpdates are written only when the value actually changes,
    // while sessionAge is re-read from prefs on every call.
    val onHeadsetModeChange: (Boolean) -> Unit = { checked ->
        val headsetMode = mainViewModel.headsetMode
        if (checked != headsetMode.value) {
            headsetMode.value = checked
            mainViewModel.headsetModeUpdates.value = checked
        }
        sessionAge = mainViewModel.audioEffectsManager.prefs.getInt("sp_picked_age", 40)
    }
    // Persists the age, updates the local copy, and builds a profile from it; the preset becomes
    // Default while keeping its Active or Inactive kind, e.g. Active(x) becomes Active(Default)
    // and Inactive(x) becomes Inactive(Default).
    val onAgeChange: (Int) -> Unit = { newAge ->
        mainViewModel.audioEffectsManager.prefs.edit().putInt("sp_picked_age", newAge).apply()
        sessionAge = newAge
        mainViewModel.audioEffectsManager.pickedAgeState.value = createProfile(newAge)
        val presetManager = mainViewModel.presetManager
        // keep the active/inactive state, reset the preset itself
        presetManager.presetState.value = if (presetManager.presetState.value is PresetState.Active)
            PresetState.Active(Preset.Default)
        else
            PresetState.Inactive(Preset.Default)
        settingsViewModel.togglePanelExpanded()
    }
    // ACTION_VIEW throws ActivityNotFoundException when no app can open the URL, and the catch
    // turns that into a long toast.
    val onOpenUrl: () -> Unit = {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(defaultPlaceUrl) }
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                context,
                context.getString(R.string.install_browser_app),
                Toast.LENGTH_LONG
            ).show()
        }
    }
    // The purchase check comes before the permission check, so non-purchasers are never asked for
    // the microphone.
    val onRecordClick: () -> Unit = {
        if (billingViewModel.isPurchased()) {
            runIfPermissionGranted(
                context,
                Manifest.permission.RECORD_AUDIO,
                { recordAudioRequester() },
                { settingsViewModel.startRecognition() },
            )
        } else {
            navController.navigate(Screen.Premium.route)
        }
    }
    val onStopClick: () -> Unit = {
        settingsViewModel.stopRecognition()
    }
    // Only opens the menu; closing happens in the selection and reset handlers.
    val onEnableVad: () -> Unit = {
        settingsViewModel.setLanguageMenuVisible(true)
    }
    val onEnableAutoStart: () -> Unit = {
        settingsViewModel.setFontMenuVisible(true)
    }
    // The index selects both the shown language name and the model, and both menus close
    // afterwards.
    val onLanguageSelected: (Int) -> Unit = { index ->
        selectedLanguage = languages[index]
        settingsViewModel.selectLanguageModel(index)
        settingsViewModel.setLanguageMenuVisible(false)
        settingsViewModel.setFontMenuVisible(false)
    }
    val onFontSizeSelected: (Int) -> Unit = { newFontSize ->
        settingsViewModel.setFontSize(newFontSize)
        settingsViewModel.setLanguageMenuVisible(false)
        settingsViewModel.setFontMenuVisible(false)
    }
    // Closes both menus without changing the language or the font size.
    val onResetAction: () -> Unit = {
        settingsViewModel.setLanguageMenuVisible(false)
        settingsViewModel.setFontMenuVisible(false)
    }
    ///////////////////////////////////////// Content ///////////////////////////////////////////////
    hearingAidScreenContent(
        uiState,
        isListening,
        currentProfile,
        defaultProfile,
        inputLevel,
        outputGain.toFloat(),
        isDenoiserOn,
        isHeadsetConnected,
        sessionAge,
        onStartClick,
        onProfileClick,
        onDenoiserClick,
        onPremiumClick,
        onVolumeChange,
        onHeadsetMicChange,
        onHeadsetModeChange,
        onAgeChange,
        onOpenUrl,
        isProcessing,
        onRecordClick,
        isActive,
        isLoading,
        onStopClick,
        vadEnabled,
        autoStartEnabled,
        onEnableVad,
        onEnableAutoStart,
        models,
        modelDir,
        selectedLanguage,
        fontSize,
        onLanguageSelected,
        onFontSizeSelected,
        onResetAction,
    )
    // Drawn after the content so the dialog appears above it. Cancelling closes it, while
    // confirming without a headset opens the headphones prompt and leaves this dialog showing.
    if (showStartDialog.value) {
        ShowPermissionRationale(
            { showStartDialog.value = false },
            {
                if (isHeadsetConnected) {
                    runIfPermissionGranted(
                        context,
                        Manifest.permission.RECORD_AUDIO,
                        { recordAudioRequester() },
                        { hearingAidViewModel.startProcessing() },
                    )
                    // Closes only after the start has been handed to runIfPermissionGranted,
                    // whether or not permission is already held.
                    showStartDialog.value = false
                } else {
                    showAskHeadphones = true
                }
            },
        )
    }
}

/**
 * Displays the notification-denied message, with onDismiss passed as both the dismiss and the OK
 * action, so either one just closes the dialog.
 */
@Composable
fun PermissionPostNotificationDeniedDialog(onDismiss: () -> Unit) {
    HearmoonDialog(
        dismiss = onDismiss,
        action = onDismiss,
        title = stringResource(R.string.post_notification_denied_title),
        message = stringResource(R.string.post_notification_denied_message),
        actionText = stringResource(R.string.ok),
    )
}
