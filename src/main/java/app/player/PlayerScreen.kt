/*
 * Shows the recording player screen by collecting playback, record list, gain and speech settings
 * flows from the view models and passing them, with event handlers, to PlayerContent. The current
 * record lives in local Compose state. Changing it through previous, next or the list starts
 * playback through the player view model and also restarts the transcription effect. Transcription
 * needs a loaded model: each record is converted once with FFmpegKit into a cached WAV file. That
 * file goes to the recognizer directly when it is already cached, or through the conversion
 * callback otherwise. Gain changes and opening the recognizer are gated by the billing view
 * model's purchase check.
 */
package app.player

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import app.hearing.AppUtils
import app.hearing.rememberPermissionRequester
import navigation.Screen
import app.player2.PlayerContent
import speech.FileConversionCallback
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.PlayerViewModel
import presentation.viewmodel.RecorderViewModel
import presentation.viewmodel.SpeechSettingsViewModel
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.LogCallback
import com.arthenica.ffmpegkit.StatisticsCallback
import com.media.hearmoon.R
import java.io.File

@Composable
fun PlayerScreen(
    mainViewModel: MainViewModel,
    vm: PlayerViewModel = hiltViewModel<PlayerViewModel>(),
    recordsViewModel: RecorderViewModel,
    recVM2: BillingViewModel = hiltViewModel<BillingViewModel>(),
    navController: NavHostController,
    settingsViewModel: SpeechSettingsViewModel = hiltViewModel<SpeechSettingsViewModel>()
) {
    val context = LocalContext.current
    // The two no-op objects are passed as the requester's callback arguments.
    val permissionLauncher =
        rememberPermissionRequester(
            Manifest.permission.RECORD_AUDIO,
            NoOpAction,
            NoOpCallback
        )
    val playbackState by vm.playbackStateFlow.collectAsStateWithLifecycle()
    val records by recordsViewModel.recordsFlow.collectAsStateWithLifecycle()
    val positionMs by vm.positionMsFlow.collectAsStateWithLifecycle()

    val gain by vm.gainFlow.collectAsStateWithLifecycle()
    val isPlaying =
        remember { mutableStateOf(value = false) }

    // Seeded from the player's current record on first composition only; after that, the previous,
    // next and list handlers below replace it.
    val currentRecord =
        remember { mutableStateOf(value = vm.player.currentRecord()) }
    // Runs again whenever the current record changes and does nothing while it is null.
    LaunchedEffect(currentRecord.value) {
        currentRecord.value?.let {
            mainViewModel.errorMessage.value = it
        }
    }
    // Starts true and is set to false the first time a user without a purchase changes the gain,
    // so that path opens the premium screen at most once while this remembered state lives.
    val switchCheckedNightMode =
        remember { mutableStateOf(value = true) }

    // Recomputed on each recomposition from the collected playback state rather than kept as
    // independent state.
    isPlaying.value = playbackState == 5

    var selectedModel = remember { mutableStateOf(settingsViewModel.getDefaultLanguageModel()) }
    val speechPanelVisible by settingsViewModel.speechPanelVisibleFlow.collectAsStateWithLifecycle()
    val panelExpanded by settingsViewModel.panelExpandedFlow.collectAsStateWithLifecycle()

    val languageMenuVisible by settingsViewModel.languageMenuVisibleFlow.collectAsStateWithLifecycle()
    val fontMenuVisible by settingsViewModel.fontMenuVisibleFlow.collectAsStateWithLifecycle()
    val fontSize by settingsViewModel.fontSizeFlow.collectAsStateWithLifecycle()
    val modelLoaded by settingsViewModel.modelLoadedFlow.collectAsStateWithLifecycle()
    val modelUnpacked by settingsViewModel.modelUnpackedFlow.collectAsStateWithLifecycle()
    val recognizedTexts by settingsViewModel.recognizer.recognitionResults.collectAsStateWithLifecycle()
    val languages = remember { context.resources.getStringArray(R.array.languages_array) }
    // The model id from AppUtils is used as an index into languages, so it must lie within the
    // array's bounds; the value is computed only on first composition.
    val selectedLanguage =
        remember { mutableStateOf(languages[AppUtils.getModelId(selectedModel.value)]) }
    // The effect restarts on every change of modelUnpacked but acts only when it is true: it
    // resets the recognizer, reloads the model and refreshes selectedModel from the default.
    LaunchedEffect(modelUnpacked) {
        if (modelUnpacked) {
            settingsViewModel.resetRecognizer()
            settingsViewModel.loadModel(true)
            settingsViewModel.recognizer.setModelUnpacked(false)
            selectedModel.value = settingsViewModel.getDefaultLanguageModel()
        }
    }
    // Once a model is loaded, the current record is transcribed. Nothing happens when no record is
    // selected.
    // A record chosen later (previous, next or from the list) is transcribed in its place.
    LaunchedEffect(modelLoaded, currentRecord.value) {
        if (modelLoaded) {
            val record = currentRecord.value
            record?.let {
                val path = it.path
                settingsViewModel.recognizer.stopRecognition()
                settingsViewModel.recognizer.clearResult()
                /**
                 * Shadows the composable's context with the application instance used for the
                 * external files directory.
                 */
                val context = App.getAppInstance()

                /**
                 * Example: a record at /rec/talk.m4a maps to tempWav/talk.wav.
                 */
                val wavFileName =
                    File(path).nameWithoutExtension + ".wav"
                val tempWavDir = File(context.getExternalFilesDir(null), "tempWav")

                /**
                 * Creates the directory, with any missing parents, before the first conversion
                 * writes into it.
                 */
                if (!tempWavDir.exists()) {
                    tempWavDir.mkdirs()
                }

                val outputFile = File(tempWavDir, wavFileName)

                /**
                 * A WAV already present from an earlier conversion is recognized straight away,
                 * without running FFmpeg.
                 */
                if (outputFile.exists()) {
                    settingsViewModel.recognizer.recognizeWavFile(outputFile)
                } else {
                    val output = outputFile.absolutePath
                    // Converts to 16-bit little-endian PCM at 44100 Hz; both paths are wrapped in
                    // double quotes so that spaces inside them survive the split below.
                    val command = "-i \"$path\" -acodec pcm_s16le -ar 44100 \"$output\""
                    // The callback is given the recognizer, the output file and the source path,
                    // and is invoked with the finished session.
                    val callback =
                        FileConversionCallback(settingsViewModel.recognizer, outputFile, path)
                    // Split the command into arguments, keeping quoted parts together
                    val argumentList = ArrayList<String>()
                    var currentArgument: StringBuilder = StringBuilder()
                    // previousWasQuotationMark marks an open single-quoted part and quoteStarted
                    // an open double-quoted part; a space splits arguments only when neither is
                    // open.
                    var previousWasQuotationMark = false
                    var quoteStarted = false
                    var i = 0
                    while (i < command.length) {
                        // lastChar is null only at index 0, so a quote at the very start always
                        // counts as a delimiter.
                        var lastChar: Char? = null
                        if (i > 0) {
                            lastChar = command[i - 1]
                        }
                        val currentChar = command[i]
                        if (currentChar == ' ') {
                            if (!previousWasQuotationMark && !quoteStarted) {
                                // Consecutive spaces add no empty arguments because only non-empty
                                // builders are flushed; the same check drops an empty quoted pair.
                                if (currentArgument.length > 0) {
                                    argumentList.add(currentArgument.toString())
                                    currentArgument = StringBuilder()
                                }
                            } else {
                                currentArgument.append(currentChar)
                            }
                        } else if (currentChar == '\'') {
                            // An unescaped single quote closes an open single-quoted part, opens
                            // one outside any quotes, and is kept as text inside a double-quoted
                            // part. After a backslash it is kept literally, and the backslash
                            // itself stays in the argument as an ordinary character.
                            if ((lastChar == null) || (lastChar != '\\')) {
                                if (previousWasQuotationMark) {
                                    previousWasQuotationMark = false
                                } else {
                                    if (!quoteStarted) {
                                        previousWasQuotationMark = true
                                    } else {
                                        currentArgument.append(currentChar)
                                    }
                                }
                            } else {
                                currentArgument.append(currentChar)
                            }
                        } else if (currentChar == '"') {
                            // Double quotes follow the single-quote rules with the roles of the
                            // two flags swapped.
                            if ((lastChar == null) || (lastChar != '\\')) {
                                if (quoteStarted) {
                                    quoteStarted = false
                                } else {
                                    if (!previousWasQuotationMark) {
                                        quoteStarted = true
                                    } else {
                                        currentArgument.append(currentChar)
                                    }
                                }
                            } else {
                                currentArgument.append(currentChar)
                            }
                        } else {
                            currentArgument.append(currentChar)
                        }
                        i++
                    }
                    // Flushes the last argument, since the command does not end with a space.
                    // Traced: -i "/a b/x.m4a" -acodec pcm_s16le -ar 44100 "/o.wav" yields seven
                    // arguments: -i, /a b/x.m4a, -acodec, pcm_s16le, -ar, 44100 and /o.wav.
                    if (currentArgument.length > 0) {
                        argumentList.add(currentArgument.toString())
                    }

                    val arguments = argumentList.toTypedArray()

                    // The log and statistics callbacks are empty; only the completion callback
                    // forwards the finished session, to the conversion callback.
                    val session = FFmpegSession.create(
                        arguments,
                        FFmpegSessionCompleteCallback { completedSession -> callback(completedSession) },
                        LogCallback { },
                        StatisticsCallback { },
                        FFmpegKitConfig.getLogRedirectionStrategy()
                    )
                    // Runs the conversion in the background and returns at once, so the effect
                    // ends before the WAV exists and recognition of a newly converted file is left
                    // to the completion callback.
                    FFmpegKitConfig.asyncFFmpegExecute(session)
                }
            }
        }
    }


    // Handlers that replace currentRecord also restart both effects keyed on it.
    PlayerContent(
        playbackState = playbackState,
        record = currentRecord.value,
        elapsedMs = positionMs,
        gain = gain.toFloat(), onSetOutputGain = { gainValue ->
            AppUtils.runIfPermissionGranted(
                context,
                Manifest.permission.RECORD_AUDIO,
                { permissionLauncher() },
                {
                    // With a purchase the gain is applied; otherwise the first attempt opens the
                    // premium screen and later attempts do nothing while the remembered flag stays
                    // false.
                    if (recVM2.isPurchased()) {
                        vm.setGain(gainValue)
                    } else if (switchCheckedNightMode.value) {
                        switchCheckedNightMode.value = false
                        navController.navigate(Screen.Premium.route)
                    }
                }
            )
        }, onPrevClick = {
            val newItem =
                records.findAdjacentRecord(currentRecord.value, false)
            if (newItem != null) {
                // At the first record findAdjacentRecord returns null and the click changes
                // nothing.
                currentRecord.value = newItem
                vm.playRecord(newItem)
            }
        }, onPlayClick = {
            if (isPlaying.value) vm.player.pause() else {

                // Playback starts only when requestFocus returns 1; any other result leaves the
                // player as it is.
                if (vm.mediaManager.requestFocus() == 1) vm.player.play()
            }
        }, onNextClick = {
            val newItem = records.findAdjacentRecord(currentRecord.value, true)
            if (newItem != null) {
                // At the last record there is no next one and the click is ignored.
                currentRecord.value = newItem
                vm.playRecord(newItem)
            }
        }, records = records, onRecordItemClick = {
            currentRecord.value = it
            vm.playRecord(it)
        }, onToolbarCloseClick = { navController.popBackStack() }, languageMenuVisible = languageMenuVisible, transcriberOn = speechPanelVisible,
        fontSize = fontSize, onModelClick = {
            selectedLanguage.value = languages[it]
            settingsViewModel.selectLanguageModel(it)
            settingsViewModel.setLanguageMenuVisible(false)
            settingsViewModel.setFontMenuVisible(false)
        }, transcriberReady = modelLoaded, selectedModel = selectedModel.value, onOpenRecognizer = {
            if (recVM2.isPurchased()) {
                // The panel's new visibility is read from the flow right after toggling: when
                // visible the model is loaded, when hidden the recognizer is reset.
                settingsViewModel.toggleSpeechPanel()
                if (settingsViewModel.speechPanelVisibleFlow.value) settingsViewModel.loadModel(true) else {
                    settingsViewModel.resetRecognizer()
                }
            } else {
                // Without a purchase the panel is left unchanged and the premium screen opens
                // instead.
                navController.navigate(Screen.Premium.route)
            }
        }, selectedLanguage = selectedLanguage.value, onRecognizerOptionCancelClick = {
            settingsViewModel.setLanguageMenuVisible(false)
            settingsViewModel.setFontMenuVisible(false)
        }, onFontMenuClick = {
            settingsViewModel.setFontMenuVisible(true)
        }, onFontSizeClick = {
            settingsViewModel.setFontSize(it)
            settingsViewModel.setLanguageMenuVisible(false)
            settingsViewModel.setFontMenuVisible(false)
        }, onLanguageMenuClick = {
            settingsViewModel.setLanguageMenuVisible(true)
        }, fontMenuVisible = fontMenuVisible, recognizedTexts = recognizedTexts, expanded = panelExpanded,
        onExpandRecognizer = {
            settingsViewModel.togglePanelExpanded()
        },
    )
}

/**
 * Returns the record next to [record] in this list (following it when [next] is true,
 * preceding it otherwise), or null when there is no such record.
 */
fun List<MicRecord>.findAdjacentRecord(record: MicRecord?, next: Boolean): MicRecord? {
    // indexOf compares with equals and returns the first match, or -1 when record is null or not
    // in the list.
    val index = indexOf(record)
    // From -1, next gives index 0, the first record, and previous gives -2, which yields null.
    // Example: with size 3 and index 2, next gives 3, which is out of range, so the result is
    // null.
    val newIndex = if (next) index + 1 else index - 1
    return if (newIndex >= 0 && newIndex < size) get(newIndex) else null
}
