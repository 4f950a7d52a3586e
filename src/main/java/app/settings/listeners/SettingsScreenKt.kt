/*
 * Builds the settings screen as two image tabs, sound controls and app actions, and draws the
 * selected tab's content in a box under the tab row. Current effect values are collected from the
 * effects view model's flows as Compose state. Any emitted change recomposes the screen and
 * rebuilds the tab list with fresh values and new handler objects. Controls report back through
 * callbacks built from the view models, context and nav controller, and SetSoundSettingAction and
 * the lorranor handlers check billing when called. A one-shot effect on entry turns premium
 * settings off for non-purchasers.
 */
package app.settings.listeners

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.hearing.rememberPermissionRequester
import app.ui.common.ImageTabItem
import app.ui.common.ImageTabRow
import com.media.hearmoon.R
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.AudioProcessingViewModel
import presentation.viewmodel.BillingViewModel

/**
 * The two effect view models default to Hilt instances scoped to the nearest view model store
 * owner, normally the current navigation entry. Billing and navigation must be passed in, and the
 * same billing view model and nav controller are handed to every handler that gates on a purchase.
 */
@Composable
fun SettingsScreen(
    viewModel: AudioEffectsViewModel =
        hiltViewModel(),
    audioProcessingViewModel: AudioProcessingViewModel =
        hiltViewModel<AudioProcessingViewModel>(),
    billingViewModel:
        BillingViewModel, navController:
        NavController,
) {
    // Used by the lorranor handlers to check permissions and start activities.
    val context =
        LocalContext.current

    // Both callbacks do nothing, so the request's result is not acted on here. The requester is
    // handed to the lorranor handlers to call when needed.
    val recordAudioPermissionLauncher =
        rememberPermissionRequester(
            Manifest.permission.RECORD_AUDIO,
            onGranted =
            NoOpAction,
            onDenied =
            NoOpDeniedAction
        )

    // Local names do not match their sources, so go by the flow on the right: bassBoostLevel is
    // the balance value and virtualizerLevel the frequency value, both passed on as floats.
    // presetIndex is the denoiser value and also drives the switch: 0 shows it off, and any other
    // value such as 3 shows it on.
    val presetIndex by viewModel.denoiserValueFlow.collectAsState()
    val bassBoostLevel by viewModel.balanceFlow.collectAsState()
    val virtualizerLevel by viewModel.freqFlow.collectAsState()
    val volumeBoostLevel by viewModel.ownVoiceFlow.collectAsState()

    // These five feed the sound tab's state arguments: flangerLevel the dynamic thresholds switch,
    // reverbLevel the formula type, echoLevel the compression type, chorusLevel the frequency
    // shift switch and pitchShiftLevel the lorranor switch.
    val flangerLevel by viewModel.dynamicTresholdsFlow.collectAsState()
    val reverbLevel by viewModel.formulaValueFlow.collectAsState()
    val echoLevel by viewModel.compressionFlow.collectAsState()
    val chorusLevel by viewModel.freqCompFlow.collectAsState()
    val pitchShiftLevel by viewModel.lorranorMaskFlow.collectAsState()

    // Drives the advanced test switch on the app tab, whose handler is given only the effects view
    // model.
    val isEqualizerEnabled by
        viewModel.advancedTestFlow
            .collectAsState()

    // Without a purchase, reset the preset and switch off the premium effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition, not on
        // recomposition. Buying while the screen is shown does not rerun it, but leaving and
        // returning does, since isPurchased is read only at that moment.
        if (!billingViewModel.isPurchased()) {
            // Zero also clears the denoiser switch, because the sound tab derives its state from
            // presetIndex != 0.
            viewModel.setDenoiserValue(
                0
            )
            // Each premium flag takes two steps. Assigning the manager's state changes the live
            // value right away, and saveBooleanSetting then saves the same value under that flag's
            // key, so the shown and saved settings agree.
            val manager = viewModel.audioEffectsManager
            manager.freqCompState.value = false
            manager.saveBooleanSetting(
                "SP Freq Comp",
                false
            )
            manager.dynamicThresholdsState.value = false
            manager.saveBooleanSetting(
                "SP Dynamic Tresholds",
                false
            )
            // This key is the one ToggleLorranorMaskHandler saves under, so renaming it means
            // changing both places.
            manager.lorranorMaskState.value = false
            manager.saveBooleanSetting(
                "SP Lorranor Mask",
                false
            )
        }
    }

    // Create a state to store the current selected tab index
    var selectedTabIndex by remember { mutableStateOf(0) }

    // Create a list of tab items with their respective labels and content composables.
    val tabs = listOf(
        ImageTabItem(
            text = stringResource(id = R.string.settings_sound),
            icon = painterResource(id = R.drawable.svg_settings_sound),
            screen = {
                SettingsSoundsContent(
                    denoiserValue = presetIndex,
                    changeDenoiserValue =
                    viewModel::setDenoiserValue,
                    denoiserState = presetIndex != 0,
                    onChangeDenoiserState =
                    SetSoundSettingAction(billingViewModel, viewModel, navController),
                    balanceValue = bassBoostLevel.toFloat(),
                    frequenciesValue = virtualizerLevel.toFloat(),
                    onChangeFrequenciesValue =
                    ToneSliderListener(
                        viewModel
                    ),
                    onChangeBalanceValue =
                    BalanceSliderListener(
                        viewModel
                    ),
                    ownVoiceState = volumeBoostLevel,
                    onChangeOwnVoiceState =
                    OwnVoiceListener(
                        viewModel
                    ),
                    formulaType = reverbLevel,
                    onChangeFormulaType =
                    EffectIndexListener(viewModel),
                    compressionType = echoLevel,
                    onChangeCompressionType =
                    CompressionValueListener(viewModel),
                    fqShiftState = chorusLevel,
                    onChangeFQShiftState =
                    FreqCompListener(
                        billingViewModel,
                        viewModel,
                        navController
                    ),
                    dynamicThresholdsState = flangerLevel,
                    onChangeDynamicThresholdsState =
                    DynamicThresholdsListener(
                        billingViewModel,
                        viewModel,
                        navController
                    ),
                    lorranorState = pitchShiftLevel,
                    onChangeLorranorState =
                    ToggleLorranorMaskHandler(
                        billingViewModel = billingViewModel,
                        audioProcessingViewModel = audioProcessingViewModel,
                        viewModel = viewModel,
                        context = context,
                        navController = navController,
                        onPermissionDenied =
                        recordAudioPermissionLauncher
                    ),
                    onLorranorClick =
                    LorranorPermissionAction(
                        billingViewModel,
                        context,
                        navController,
                        recordAudioPermissionLauncher
                    )
                )
            }
        ),
        ImageTabItem(
            text = stringResource(id = R.string.settings_app),
            icon = painterResource(id = R.drawable.svg_settings_app),
            screen = {
                SettingsAppContent(
                    onShareItemContent =
                    ShareAppAction(context),
                    onRateItemContent =
                    OpenReviewAction(
                        navController
                    ),
                    onContactItemContent =
                    SendFeedbackAction(
                        context
                    ),
                    onSubscriptionContent =
                    OpenSubscriptionsAction(
                        navController
                    ),
                    advancedTest =
                    isEqualizerEnabled,
                    onChangeAdvancedTestState =
                    AdvancedTestSwitchAction(
                        viewModel
                    )
                )
            }
        )
    )
    // Display the tab row and the selected tab's content
    Column(
        verticalArrangement =
        Arrangement.Top
    ) {
        // Remembered so the same lambda survives recompositions. Writing selectedTabIndex
        // recomposes the column, and the box below then shows tabs[index]; tab 0 is sound and tab
        // 1 is app, following the list order.
        val onTabSelected: (Int) -> Unit =
            remember {
                { index: Int ->
                    selectedTabIndex = index
                }
            }

        // The row reports the tapped position. Because the box indexes tabs directly, any reported
        // index must stay within 0 to 1 or the lookup throws.
        ImageTabRow(
            tabs =
            tabs,
            selectedIndex =
            selectedTabIndex,
            onTabSelected =
            onTabSelected
        )
        // Puts a small fixed gap between the tab row and the content.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(
                    dimensionResource(
                        id = R.dimen.padding_small
                    )
                )
        )
        // Display the content of the selected tab
        Box(
            Modifier.fillMaxSize(),
            Alignment.TopStart
        ) { tabs[selectedTabIndex].screen() }
    }
}
