/*
 * Draws a per-ear hearing-test screen and drives the quick test from it, using the stimulus,
 * volume, device and profile state published by QuickTestViewModel. HTIndicators lays out the ear
 * title, step indicators and earpiece artwork for the ear in the current stimulus.
 * HearingTestScreen turns the skip/back link and the main button into calls on the shared test
 * sequencer. It shows one of three abort dialogs when the user leaves, the volume moves or the
 * device state changes. A non-null profile from the view model is passed to
 * MainViewModel.onTestFinished.
 */
package ui.hearingtest

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.audio.DectoneController
import app.audio2.Ear
import app.recording.ToneTestSequencer
import app.model.Profile
import app.ui.common.BigButton
import app.ui.common.ToolbarContent
import app.ui.common.HearmoonDialog
import app.theme.AppColors
import app.hearing.AppUtils
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.QuickTestViewModel
import com.media.hearmoon.R
import java.util.Locale
import unnamed.AutoResizeText

/**
 * Shows an uppercased label above the step indicators; TestSteps receives the eight step numbers 1
 * to 8 with the current step, and the indicators sit bottom-end when isRight is true and
 * bottom-start otherwise.
 */
@Composable
fun EarIndicators(isRight: Boolean, currentStep: Int, label: String = "") {
    Column(verticalArrangement = Arrangement.Top) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = label.uppercase(Locale.ROOT),
                color = AppColors.textPrimary
            )
        }
        Spacer(modifier = Modifier
            .height(dimensionResource(id = R.dimen.padding_normal)))

        val boxAlignment = if (isRight) Alignment.BottomEnd else Alignment.BottomStart

        Box(
            modifier = Modifier
                .wrapContentSize(),
            contentAlignment = boxAlignment
        ) {
            TestSteps(
                isRight, listOf(1, 2, 3, 4, 5, 6, 7, 8), currentStep)
        }
    }
}

/**
 * Layers two images in one Box: the frequency track, padded 24dp from the top, and the earpiece
 * for the given side, pinned to the bottom corner on that side and padded 24dp from the bottom.
 */
@Composable
fun EarpieceImage(isLeft: Boolean) {
    Box(modifier = Modifier
        .wrapContentSize()) {
        Box(
            modifier = Modifier
                .wrapContentSize()
                .padding(top = 24.dp), contentAlignment = Alignment.TopCenter
        ) {
            Image(painter = painterResource(id = R.drawable.svg_freq_track), contentDescription = "")
        }
        Box(
            modifier = Modifier.align(if (isLeft) Alignment.BottomStart else Alignment.BottomEnd)
                .padding(bottom = 24.dp), contentAlignment = if (isLeft) Alignment.BottomStart else Alignment.BottomEnd
        )
        {
            Image(
                painter = painterResource(id = if (isLeft) R.drawable.svg_earpice_white_left else R.drawable.svg_earpice_white_right),
                contentDescription = "", modifier = Modifier
                    .wrapContentSize()
            )
        }
    }
}

/**
 * Splits the column 0.2 to 0.8 between the ear title and a Box that overlays EarIndicators and
 * EarpieceImage; the two branches differ only in the title string, the side flags passed down and
 * the bottom alignment.
 */
@Composable
fun HTIndicators(ear: Ear, step: Int, label: String = "") {
    Column(verticalArrangement = Arrangement.Top) {
        if (ear == Ear.LEFT) {
            Box(
                modifier = Modifier
                    .weight(0.2f)
                    .align(Alignment.CenterHorizontally)
            ) {
                Title(text = stringResource(id = R.string.left_ear).uppercase(Locale.ROOT))
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_normal)
                    )
                    .weight(0.8f), contentAlignment = Alignment.BottomStart
            ) {
                EarIndicators(true, step, label)
                EarpieceImage(true)
            }
        } else {
            Box(
                modifier = Modifier
                    .weight(0.2f)
                    .align(Alignment.CenterHorizontally)
            ) {
                Title(text = stringResource(id = R.string.right_ear).uppercase(Locale.ROOT))
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_normal)
                    )
                    .weight(0.8f),
                contentAlignment = Alignment.BottomEnd
            ) {
                EarIndicators(false, step, label)
                EarpieceImage(false)
            }
        }
    }
}

@Composable
fun HearingTestScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    viewModel: QuickTestViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Runs once when the screen enters composition. It stops playback and recording and releases
    // native audio before the test runs. The music volume is set to its maximum, the baseline that
    // the volume check below compares against. onDispose gives the volume keys back.
    DisposableEffect(Unit) {
        val mediaManager = viewModel.mediaManager
        mediaManager.engine.stopProcessing()
        mediaManager.recorder?.stopRecorder()
        mediaManager.releaseNative()
        AppUtils.setVolumeControl(context, false)
        viewModel.audioSettings.restoreMaxVolume()
        onDispose {
            AppUtils.setVolumeControl(context, true)
        }
    }
    val stimulus by viewModel.stimulusState.collectAsStateWithLifecycle()
    // Falls back to the left ear until the first stimulus arrives.
    val ear = stimulus?.ear ?: Ear.LEFT

    // With initial = null there is no result on first composition, so the finish effect below does
    // nothing until the view model emits a profile.
    val resultProfile by viewModel.profileState.collectAsState(initial = null)

    val volume by viewModel.volumeFlow.collectAsStateWithLifecycle()
    val deviceState by viewModel.deviceState.collectAsStateWithLifecycle()

    var showInterruptDialog by remember { mutableStateOf(false) }
    var showVolumeDialog by remember { mutableStateOf(false) }
    var showDeviceDialog by remember { mutableStateOf(false) }

    // The system back gesture always asks for confirmation, even before the test starts; the
    // toolbar back button below skips the dialog in that case.
    BackHandler { showInterruptDialog = true }

    // Never set back to true, so after the volume dialog has been shown once, later volume changes
    // on this screen are ignored.
    var awaitingStart by remember { mutableStateOf(true) }

    // The test is aborted once if the volume changes after it has started
    LaunchedEffect(volume, stimulus) {
        // Any difference between the live volume and the stored baseline counts as a change.
        // awaitingStart makes the abort dialog show at most once. Until stimulus is non-null
        // the test has not started, so changes then are ignored.
        val volumeChanged = volume != viewModel.audioSettings.maxVolume
        if (volumeChanged && stimulus != null && awaitingStart) {
            awaitingStart = false
            showVolumeDialog = true
        }
    }

    // Runs again only when the collected profile changes, so each distinct non-null result is
    // handed to onTestFinished once with the NavController for the next screen.
    LaunchedEffect(resultProfile) {
        resultProfile?.let { result ->
            mainViewModel.onTestFinished(result, navController)
        }
    }

    // Also runs on first composition, when stimulus is normally null, so no dialog appears
    // then. stimulus is not a key: it is read as it stands when deviceState changes.
    LaunchedEffect(deviceState) {
        // Example: headset state changes at step 3, so stimulus is non-null and the dialog opens;
        // the same change before the first stimulus is ignored.
        if (stimulus != null) {
            showDeviceDialog = true
        }
    }

    // The quick test's sequencer, held by the view model.
    val sequencer = viewModel.testSequencer

    // Resets the test and stops the tone thread before leaving the screen
    val onBack = {
        sequencer.step = 0
        sequencer.leftSkipped = false
        sequencer.isStarted = false
        val player = sequencer.player
        player.playbackThread?.interrupt()
        player.playbackThread = null
        navController.popBackStack()
    }

    // Before the first stimulus, step is 0 and skipAllowed is false, so neither link is shown
    // (step 0 fails both tests) and the button shows the start label.
    val step = stimulus?.step ?: 0
    val skipAllowed = stimulus?.skipAllowed ?: false
    // The skip link shows at step 1 on the left ear, and at step 1 on the right ear only when
    // skipAllowed is false. showSkip and showBack are never both true, because one
    // needs step 1 and the other step > 1.
    val showSkip = (step == 1 && ear == Ear.LEFT) || (step == 1 && ear == Ear.RIGHT && !skipAllowed)
    val showBack = step > 1

    // Skipping the left ear jumps to the right ear; skipping the right ear finishes with the left ear only
    val onSkip = {
        if (showSkip) {
            // The controller's own ear is read here, not the ear from stimulus, so the branch
            // follows the tone actually playing.
            val currentEar = sequencer.currentEar()
            // The shared result object from the sequencer, changed in place; only testedEars is
            // set here.
            val result = sequencer.result
            if (currentEar == Ear.LEFT) {
                sequencer.leftSkipped = true
                result.testedEars = Profile.TestedEars.ONLY_RIGHT
                // advance() is then called with the counter at 7 rather than the left-ear step the
                // user was on.
                sequencer.step = 7
                sequencer.advance()
            } else {
                // Checks that the right ear is playing and the left ear was not skipped before;
                // skipping both ears would leave no ear tested, so that case throws instead of
                // publishing a result.
                if (sequencer.currentEar() != Ear.RIGHT || sequencer.leftSkipped) {
                    throw IllegalStateException("onSkipTestEar - impossible state")
                }
                result.testedEars = Profile.TestedEars.ONLY_LEFT
                // Same reset as onBack, but the back stack is not popped here.
                sequencer.step = 0
                sequencer.leftSkipped = false
                sequencer.isStarted = false
                val player = sequencer.player
                player.playbackThread?.interrupt()
                player.playbackThread = null
                // Publishing the ONLY_LEFT result through resultFlow hands the result on instead
                // of navigating back.
                sequencer.resultFlow.value = result
            }
        } else if (showBack) {
            // showBack requires a displayed step above 1, so the counter never drops below 1 here;
            // for example, step 3 becomes 2 and playStep() is called for step 2.
            sequencer.step--
            sequencer.playStep()
        }
    }


    // Vertical layout: toolbar, then the ear indicators at weight 0.6, then the link and main
    // button at weight 0.4, packed to the bottom.
    Column(verticalArrangement = Arrangement.Top) {
        // While a stimulus exists the test is running, so leaving goes through the interrupt
        // dialog; before that, the toolbar back pops the screen at once.
        ToolbarContent(stringResource(R.string.app_bar_test), {
            if (stimulus != null) {
                showInterruptDialog = true
            } else {
                navController.popBackStack()
            }
        })
        Box(
            modifier = Modifier
                .padding(
                    dimensionResource(
                        id = R.dimen.padding_screen_offset_big
                    )
                )
                .fillMaxSize()
                .weight(0.6f)
        ) {
            HTIndicators(ear, step)
        }
        Column(
            modifier = Modifier
                .padding(
                    start = dimensionResource(id = R.dimen.padding_screen_offset_big),
                    top = 0.dp,
                    end = dimensionResource(
                        id = R.dimen.padding_screen_offset_big
                    ),
                    bottom = dimensionResource(id = R.dimen.padding_screen_offset_big)
                )
                .fillMaxSize()
                .weight(0.4f),
            verticalArrangement = Arrangement.Bottom
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(id = R.dimen.padding_normal))
            )
            // The Box stays clickable even when the link is hidden; onSkip then does nothing
            // because showSkip and showBack are both false.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .background(Color.Transparent)
                    .clickable { onSkip() }
                    .align(Alignment.CenterHorizontally), contentAlignment = Alignment.Center
            ) {
                if (showSkip || showBack) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The empty-string branch is never reached, since the enclosing if needs
                        // showSkip or showBack.
                        val text: String = if (showSkip) {
                            stringResource(id = R.string.btn_skip)
                        } else if (showBack) {
                            stringResource(id = R.string.btn_back)
                        } else {
                            ""
                        }
                        Text(
                            text = text.uppercase(Locale.ROOT),
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                        // A 2dp gap followed by a 50dp white bar, drawn as an underline below the
                        // link text.
                        Spacer(modifier = Modifier.height(2.dp).width(50.dp))
                        Spacer(modifier = Modifier.height(2.dp).width(50.dp).background(Color.White))
                    }
                }
            }
            // The first press starts playback with playStep() and marks the sequencer started;
            // every later press calls advance(). The label depends on the displayed step, so it
            // reads as the start label until a stimulus with a non-zero step arrives.
            BigButton(
                modifier = (Modifier.padding(top = dimensionResource(id = R.dimen.padding_big_double))),
                onClick = {
                    if (!sequencer.isStarted) {
                        sequencer.playStep()
                        sequencer.isStarted = true
                    } else {
                        sequencer.advance()
                    }
                },
                text = stringResource(id = if(step == 0) R.string.btn_start_test else R.string.hear)
            )
        }
    }

    // The three dialogs use independent flags, so each is composed on its own; confirming any of
    // them goes through onBack.
    if (showInterruptDialog) {
        InterruptTestDialog(
            onDismiss = {
                showInterruptDialog = false
            },
            onConfirm = {
                showInterruptDialog = false
                onBack()
            },
            onCancel = { showInterruptDialog = false }
        )
    }


    if (showVolumeDialog) {
        InterruptTestVolumeDialog(
            onConfirm = {
                showVolumeDialog = false
                onBack()
            }
        )
    }

    if (showDeviceDialog) {
        InterruptTestDeviceDialog(
            onConfirm = {
                showDeviceDialog = false
                onBack()
            }
        )
    }
}

/**
 * Dismissal and the OK action both call onConfirm, so any way out of this dialog ends the test.
 */
@Composable
fun InterruptTestDeviceDialog(onConfirm: () -> Unit) {
    HearmoonDialog(
        dismiss = onConfirm,
        action = onConfirm,
        title = stringResource(R.string.title_warning_bold),
        message = stringResource(R.string.message_headset_missing),
        actionText = stringResource(R.string.ok)
    )
}

/**
 * Only the OK action reaches onConfirm; dismissing or choosing the neutral answer just closes the
 * dialog and lets the test continue.
 */
@Composable
fun InterruptTestDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit) {
    HearmoonDialog(
        onDismiss,
        action = onConfirm,
        neutral = onCancel,
        title = stringResource(R.string.title_warning_bold),
        message = stringResource(R.string.message_abort_hearing_test),
        actionText = stringResource(R.string.ok),
        neutralText = stringResource(R.string.no)
    )
}

/**
 * As with the device dialog, dismissal and OK both call onConfirm, so the volume warning can only
 * end the test.
 */
@Composable
fun InterruptTestVolumeDialog(onConfirm: () -> Unit) {
    HearmoonDialog(
        dismiss = onConfirm,
        action = onConfirm,
        title = stringResource(R.string.title_warning_bold),
        message = stringResource(R.string.message_abort_hearing_test_volume),
        actionText = stringResource(R.string.ok)
    )
}

/**
 * Bold title whose size AutoResizeText picks between 10sp and the title dimension resource.
 */
@Composable
fun Title(text: String) {
    AutoResizeText(
        text = text,
        minTextSize = 10.sp,
        maxTextSize = dimensionResource(id = R.dimen.text_size_title).value.sp,
        style = TextStyle(
            color = AppColors.titleColor,
            fontWeight = FontWeight.Bold
        )
    )

}
