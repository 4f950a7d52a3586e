package app.recorder.ui

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.hearing.AppUtils
import com.media.hearmoon.R
import kotlin.jvm.internal.Ref
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel
import presentation.viewmodel.SpeechSettingsViewModel
import recording.Recorder.RecordingState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The recording screen: timer, level meter and wave of the running recording, record / pause,
 * and STOP, which pauses the recording and asks for its name (the date and time by default) to save it. The
 * speech-to-text panel transcribes the microphone while it is open.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun RecordingProcessScreen(
    navController: NavController,
    billingViewModel: BillingViewModel,
    mainViewModel: MainViewModel,
    recorderViewModel: RecorderViewModel,
    sharedTransitionScope: SharedTransitionScope? = null,
    settingsViewModel: SpeechSettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val sample = recorderViewModel.sampleFlow.collectAsState()
    val recorderState = recorderViewModel.recorderStateFlow.collectAsState()
    // The wave starts from what the recorder has already captured.
    val initialAmplitudes = remember { recorderViewModel.recorder.getAmplitudes().toList() }

    val speechWindowVisible = settingsViewModel.speechPanelVisibleFlow.collectAsState()
    val expanded = settingsViewModel.panelExpandedFlow.collectAsState()
    val modelLoaded = settingsViewModel.modelLoadedFlow.collectAsState()
    val languageMenuVisible = settingsViewModel.languageMenuVisibleFlow.collectAsState()
    val fontMenuVisible = settingsViewModel.fontMenuVisibleFlow.collectAsState()
    val fontSize = settingsViewModel.fontSizeFlow.collectAsState()
    val recognizedTexts = settingsViewModel.recognizer.recognitionResults.collectAsState()
    val selectedModel = remember { mutableStateOf(settingsViewModel.getDefaultLanguageModel()) }
    val languages = remember<Array<String?>> { context.resources.getStringArray(R.array.languages_array) }
    val selectedLanguage = remember { mutableStateOf<String?>(languages[AppUtils.getModelId(selectedModel.value)]) }
    // The panel transcribes the microphone as soon as its model is loaded.
    LaunchedEffect(modelLoaded.value) {
        if (modelLoaded.value) {
            settingsViewModel.restartRecognizer()
        }
    }

    val nameDialogVisible = remember { mutableStateOf(false) }
    // STOP pauses the recording while its name is asked for; CANCEL resumes it if it was running.
    val recordingAtStop = remember { mutableStateOf(false) }
    val showNameDialog = SetTrueAction(nameDialogVisible)
    // The default name is the date and time the dialog opened, in the records' title form.
    val defaultName = remember(nameDialogVisible.value) {
        Ref.ObjectRef<String>().apply { element = SimpleDateFormat("yyyy_MM_dd_HH:mm:ss", Locale.getDefault()).format(Date()) }
    }

    RecorderProcessContent(
        sample = sample.value,
        onStopClick = {
            recordingAtStop.value = recorderViewModel.recorder.getState() == RecordingState.RECORDING_TO_FILE
            if (recordingAtStop.value) recorderViewModel.recorder.pauseRecorder()
            showNameDialog()
        },
        onPlayPauseClick = ToggleRecordingAction(recorderViewModel),
        recorderState = recorderState.value,
        initialAmplitudes = initialAmplitudes,
        speechWindowVisible = speechWindowVisible.value,
        onOpenRecognizer = ToggleRecognizerAction(billingViewModel, settingsViewModel, navController),
        transcriberReady = modelLoaded.value,
        panelExpanded = expanded.value,
        onExpandRecognizer = ExpandRecognizerAction(settingsViewModel),
        languageMenuVisible = languageMenuVisible.value,
        fontMenuVisible = fontMenuVisible.value,
        onLanguageMenuClick = ShowLanguageMenuAction(settingsViewModel),
        onFontMenuClick = ShowFontMenuAction(settingsViewModel),
        recognizedTexts = recognizedTexts.value,
        selectedModel = selectedModel.value,
        selectedLanguage = selectedLanguage.value ?: "",
        fontSize = fontSize.value,
        onModelClick = SelectLanguageAction(languages, settingsViewModel, selectedLanguage),
        onFontSizeClick = SelectFontSizeAction(settingsViewModel),
        onRecognizerOptionCancelClick = DismissMenuAction(settingsViewModel)
    )

    if (nameDialogVisible.value) {
        RecordNameDialog(
            defaultName = defaultName,
            onSave = { name ->
                nameDialogVisible.value = false
                // Saving names the record, moves it into the records folder and stores it; the
                // list of records shows it.
                recorderViewModel.recorder.setTitle(name)
                navController.navigate(Screen.Recorder.route) {
                    popUpTo(Screen.RecordingProcess.route, PopUpToInclusive)
                    launchSingleTop = true
                }
            },
            onCancel = {
                nameDialogVisible.value = false
                if (recordingAtStop.value) recorderViewModel.recorder.resumeRecorder()
            }
        )
    }
}
