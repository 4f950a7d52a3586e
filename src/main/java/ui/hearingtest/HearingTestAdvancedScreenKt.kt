/*
 * Runs an advanced hearing test screen in Compose. A stateless layout function draws the ear and
 * level indicators and the answer buttons, and a stateful screen function connects it to the view
 * model's flows and to a repository that plays the tones. On entry the screen stops audio
 * processing and recording and restores the maximum volume. Each Hear or Not hear answer stops the
 * current tone, updates the reversal count, and then either plays the next level or stores a
 * threshold. After the final step the repository's profileState is set, and the profile effect
 * turns that into navigation to the result screen.
 */
package ui.hearingtest

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.audio2.Ear
import app.audio2.TestStimulus
import app.hearing.AppUtils
import app.ui.common.BigButton
import app.ui.common.BigButtonWithBorder
import app.ui.common.ToolbarContent
import navigation.Screen
import presentation.viewmodel.EffectsViewModel
import presentation.viewmodel.MainViewModel
import recorder.RecorderController

/**
 * Stateless layout with no state of its own. Which buttons appear depends only on isTesting, and
 * every user action goes to the caller's lambdas.
 */
@Composable
@Suppress("DEPRECATION")
fun HearingTestAdvancedContent(
        isTesting: Boolean,
        ear: Ear,
        text: String = "",
        level: Int,
        onShowInterruptDialog: (Boolean) -> Unit,
        onStartTest: () -> Unit,
        onHear: () -> Unit,
        onNoHear: () -> Unit,
        onCloseClick: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top) {
        // While a test is running, the close button does not leave the screen. It asks the caller
        // to show the interrupt dialog, so leaving mid-test always passes through the dialog's
        // confirm path and its cleanup.
        ToolbarContent(
                title = stringResource(com.media.hearmoon.R.string.app_bar_test),
                onCloseClick = {
                    if (!isTesting) {
                        onCloseClick()
                    } else {
                        onShowInterruptDialog(true)
                    }
                }
        )
        // Column weights split the height between the two areas: 0.6 for the indicator box and 0.4
        // for the button area below it.
        Box(
                modifier =
                        Modifier
                                .padding(
                                        all =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen
                                                                        .padding_screen_offset_big
                                                )
                                )
                                .fillMaxSize()
                                .weight(0.6f)
        ) { HTIndicators(ear, level, text) }
        // Buttons are pushed to the bottom of their area. The top padding is zero because the
        // indicator box above already carries its own padding.
        Column(
                modifier =
                        Modifier
                                .padding(
                                        start =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen
                                                                        .padding_screen_offset_big
                                                ),
                                        top = 0.dp,
                                        end =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen
                                                                        .padding_screen_offset_big
                                                ),
                                        bottom =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen
                                                                        .padding_screen_offset_big
                                                )
                                )
                                .fillMaxSize()
                                .weight(0.4f),
                verticalArrangement = Arrangement.Bottom
        ) {
            Spacer(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .height(
                                            dimensionResource(id = com.media.hearmoon.R.dimen.padding_normal)
                                    )
            )
            // Before the test starts, only the start button is shown. Once isTesting becomes true,
            // the two answer buttons replace it.
            if (!isTesting) {
                BigButton(
                        modifier =
                                Modifier.padding(
                                        top =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen.padding_big_double
                                                )
                                ),
                        text = stringResource(id = com.media.hearmoon.R.string.btn_start_test),
                        onClick = onStartTest
                )
            }

            if (isTesting) {
                BigButton(
                        modifier =
                                Modifier.padding(
                                        top =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen.padding_big_double
                                                )
                                ),
                        text = stringResource(id = com.media.hearmoon.R.string.hear),
                        onClick = onHear
                )
                BigButtonWithBorder(
                        modifier =
                                Modifier.padding(
                                        top =
                                                dimensionResource(
                                                        id =
                                                                com.media.hearmoon.R.dimen.padding_big_double
                                                )
                                ),
                        text = stringResource(id = com.media.hearmoon.R.string.not_hear),
                        onButtonClick = onNoHear
                )
            }
        }
    }
}

/**
 * Stateful screen. It reads test state from EffectsViewModel flows and drives the tone sequence
 * through the repository. It hands the chosen profile to MainViewModel before navigating to the
 * result screen.
 */
@Composable
@Suppress("DEPRECATION")
fun HearingTestAdvancedScreen(
        navController: NavController,
        mainViewModel: MainViewModel,
        effectsViewModel: EffectsViewModel = hiltViewModel()
) {

    val context = LocalContext.current

    // Keyed on Unit, so this runs once when the screen enters composition. It stops the engine and
    // the recorder, releases native resources, turns volume control off and restores the maximum
    // volume.
    LaunchedEffect(Unit) {

        val dectone = effectsViewModel.mediaManager
        val engine = dectone.engine;

        engine.stopProcessing();

        dectone.recorder?.stopRecorder()
        dectone.releaseNative();

        AppUtils.setVolumeControl(context, false)
        effectsViewModel.audioSettings.restoreMaxVolume()
    }

    val isTesting = effectsViewModel.started.collectAsStateWithLifecycle().value
    val stimulus = effectsViewModel.stimulusState.collectAsStateWithLifecycle().value
    // Until the first stimulus arrives, the indicators show the left ear, level 0 and an empty
    // label.
    val ear = stimulus?.ear ?: Ear.LEFT
    // The label rounds the stimulus db to whole numbers. For example, 42.6 is shown as "43 Db".
    val text =
            if (stimulus != null) "%.0f Db".format(stimulus.db)
            else ""
    val level = stimulus?.index ?: 0
    val profile = effectsViewModel.profileState.collectAsState().value
    val volume = effectsViewModel.volumeFlow.collectAsStateWithLifecycle().value
    val deviceState = effectsViewModel.deviceState.collectAsStateWithLifecycle().value

    var showInterruptDialog = remember { mutableStateOf(false) }
    var showVolumeDialog = remember { mutableStateOf(false) }
    var showDeviceDialog = remember { mutableStateOf(false) }
    // Stays true until the volume dialog has been shown once. The effect below clears it so the
    // dialog cannot reopen.
    var waitingForStart = remember { mutableStateOf(true) }
    val repo = effectsViewModel.repository

    // System back never leaves directly. It always opens the interrupt dialog, even before the
    // test has started.
    BackHandler { showInterruptDialog.value = true }

    LaunchedEffect(volume, stimulus) {
        // This shows the volume dialog at most once. It needs a non-max volume with a stimulus
        // present, and the flag is then cleared so later changes do not reopen it.
        if (volume != effectsViewModel.audioSettings.maxVolume &&
                stimulus != null &&
                waitingForStart.value
        ) {
            waitingForStart.value = false
            showVolumeDialog.value = true
        }
    }

    // A non-null profile marks the end of a run. The profile is copied into MainViewModel, volume
    // control is turned back on, and the screen navigates to the result route. This screen is
    // popped inclusively, so back from the result screen does not return here.
    LaunchedEffect(profile) {
        profile?.let {
            mainViewModel.selectedProfile.value = it
            AppUtils.setVolumeControl(context, true)
            navController.navigate(Screen.TestResult.route) {
                popUpTo(Screen.AdvancedHearingTest.route) { inclusive = true }
            }
        }
    }

    // Keyed only on deviceState, so this also runs on first composition. It opens the device
    // dialog only if the stimulus captured by that composition is non-null.
    LaunchedEffect(deviceState) {
        if (stimulus != null) {
            showDeviceDialog.value = true
        }
    }

    // Shared exit path for all three dialogs. It resets stepIndex to 0, stops the tone, turns
    // volume control back on and pops this screen.
    val onBack: () -> Unit = {
        repo.stepIndex = 0
        repo.toneFader.stopForResult()
        AppUtils.setVolumeControl(context, true)
        navController.popBackStack()
    }

    if (showInterruptDialog.value) {
        InterruptTestDialog(
                onDismiss = { showInterruptDialog.value = false },
                onConfirm = {
                    showInterruptDialog.value = false
                    onBack()
                },
                onCancel = { showInterruptDialog.value = false }
        )
    }

    // The volume and device dialogs have only a confirm action. Both always end the test through
    // onBack.
    if (showVolumeDialog.value) {
        InterruptTestVolumeDialog(onConfirm = {
            showVolumeDialog.value = false
            onBack()
        })
    }
    if (showDeviceDialog.value) {
        InterruptTestDeviceDialog(onConfirm = {
            showDeviceDialog.value = false
            onBack()
        })
    }

    // Marks the run as started in the repository and plays the first tone.
    val onStartTest: () -> Unit = {
        repo.started.value = true
        repo.startTone()
    }

    // Handles a heard tone. A heard tone steps the level down by 10, and a descending-to-ascending
    // switch counts as a reversal. Nothing happens if no tone was playing, because stopForResult
    // then returns null.
    val onHear: () -> Unit = {
        val current = repo.toneFader.stopForResult()
        if (current != null) {
            // Switching from descending to ascending counts as a reversal
            if (!repo.ascending) {
                repo.reversals++
                repo.ascending = true
            }
            val profile = repo.profile
            // The threshold is stored only when the reversal count is exactly 2 at a Hear answer.
            // Any other count keeps stepping.
            when (repo.reversals) {
                // Second reversal: store the threshold and go on with the next tone
                2 -> {
                    // The threshold is set 2.5 below the heard level and floored at -90. For
                    // example, -42 stores -44.5, while -89 would give -91.5 and therefore stores
                    // -90.
                    val t = (current.db - 2.5).takeIf { it > -90.0 } ?: -90.0
                    if (current.ear == Ear.LEFT)
                            // The !! means leftThresholds and rightThresholds must be non-null
                            // before any answer is stored.
                            profile.leftThresholds!![repo.currentIndex()] = t
                    else profile.rightThresholds!![repo.currentIndex()] = t
                    // While stepIndex is not 16, the next tone starts. At 16 the run ends:
                    // stepIndex resets, the tone stops, and publishing the profile triggers the
                    // navigation effect.
                    if (repo.stepIndex != 16) repo.startTone()
                    else {
                        repo.stepIndex = 0
                        repo.toneFader.stopForResult()
                        repo.profileState.value = profile
                    }
                }
                else -> {
                    if (current.db != -90.0) {
                        // The next level is 10 lower and floored at -90. For example, -40 goes to
                        // -50, and -85 clamps to -90.
                        val next = (current.db - 10.0).takeIf { it > -90.0 } ?: -90.0
                        repo.toneFader.start(
                                targetDb = next,
                                index = current.index,
                                ear = current.ear
                        )
                        // The published stimulus adds 90 to the db, so -50 is shown as 40 and the
                        // -90 floor as 0. The index rises by one for each presented level.
                        repo.stimulusState.value =
                                TestStimulus(
                                        db = next + 90,
                                        index = current.index + 1,
                                        ear = current.ear
                                )
                    } else {
                        // At the -90 floor the level cannot go lower. -90 is stored as the
                        // threshold without waiting for reversals, and the run moves to the next
                        // step.
                        if (current.ear == Ear.LEFT)
                                profile.leftThresholds!![repo.currentIndex()] = -90.0
                        else profile.rightThresholds!![repo.currentIndex()] = -90.0
                        if (repo.stepIndex != 16) repo.startTone()
                        else {
                            repo.stepIndex = 0
                            repo.toneFader.stopForResult()
                            repo.profileState.value = profile
                        }
                    }
                }
            }
        }
    }

    // Handles a tone that was not heard. The level steps up by 5, and an ascending-to-descending
    // switch counts as a reversal. A missed tone never stores a threshold from reversals.
    val onNoHear: () -> Unit = {
        val current = repo.toneFader.stopForResult()
        if (current != null) {
            // Switching from ascending to descending counts as a reversal
            if (repo.ascending) {
                repo.reversals++
                repo.ascending = false
            }
            if (current.db != 0.0) {
                // The next level is 5 higher and capped at 0. For example, -50 goes to -45 (shown
                // as 45), and -3 gives 2, which is capped to 0.
                val next = (current.db + 5.0).takeIf { it < 0.0 } ?: 0.0
                repo.toneFader.start(
                        targetDb = next,
                        index = current.index,
                        ear = current.ear
                )
                repo.stimulusState.value =
                        TestStimulus(db = next + 90, index = current.index + 1, ear = current.ear)
            } else {
                // At the 0 ceiling, 0 is stored as the threshold. The run then advances or
                // finishes using the same stepIndex 16 rule as a heard tone.
                val profile = repo.profile
                if (current.ear == Ear.LEFT) profile.leftThresholds!![repo.currentIndex()] = 0.0
                else profile.rightThresholds!![repo.currentIndex()] = 0.0
                if (repo.stepIndex != 16) repo.startTone()
                else {
                    repo.stepIndex = 0
                    repo.toneFader.stopForResult()
                    repo.profileState.value = profile
                }
            }
        }
    }

    // Direct close is only reachable when not testing. It turns volume control back on and pops
    // the screen, but unlike onBack it does not reset stepIndex or stop the tone.
    HearingTestAdvancedContent(
            isTesting = isTesting,
            ear = ear,
            text = text,
            level = level,
            onShowInterruptDialog = { showInterruptDialog.value = it },
            onStartTest = onStartTest,
            onHear = onHear,
            onNoHear = onNoHear,
            onCloseClick = {
                AppUtils.setVolumeControl(context, true)
                navController.popBackStack()
            }
    )
}
