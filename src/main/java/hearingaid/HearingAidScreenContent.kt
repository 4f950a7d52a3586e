/*
 * Draws the hearing aid screen as one scrolling column. It picks the profile to show by checking
 * whether currentProfile is measured, and otherwise falls back to defaultProfile. It keeps just
 * two pieces of local state, the headset-mode and headset-mic switches. Everything else it draws
 * comes from its parameters. User actions go out through the callbacks, so the caller owns the
 * listening, denoiser and recognizer state, and the labels change only when the caller passes new
 * values. The speech-to-text area shows either a start button or one of three panels, chosen by
 * isProcessing, vadEnabled and autoStartEnabled.
 */
package hearingaid

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.hearing.AppUtils
import app.hearing.HearingAidScreenState
import app.hearingaid.toolbar.AgePicker
import app.hearingaid.toolbar.CustomSwitcher
import app.hearingaid.toolbar.ImageToolbar
import app.model.Profile
import app.recognition.RecognizedText
import app.theme.AppColors
import app.ui.common.BigButton
import app.ui.common.BigButtonWithBorder
import app.ui.common.RecognizerContent
import app.ui.common.RecognizerContentMenuFontSizes
import app.ui.common.RecognizerContentMenuLanguages
import com.media.hearmoon.R
import unnamed.GainSlider

/** The ages the default profile can be built for (AppUtils.createProfile's bands). */
private val pickerAges = listOf(20, 30, 40, 50, 60, 70, 80)

/**
 * The hearing-aid screen: the premium banner, the profile in use (the user's own, else the age-based
 * default with its age picker), start / stop, the output gain, the denoiser, the microphone and headset
 * switches, and the speech-to-text panel with its language and font menus.
 */
@Composable
fun hearingAidScreenContent(
    uiState: HearingAidScreenState,
    isListening: Boolean,
    currentProfile: Profile,
    defaultProfile: Profile,
    inputLevel: Int,
    outputGain: Float,
    isDenoiserOn: Boolean,
    isHeadsetConnected: Boolean,
    sessionAge: Int,
    onStartClick: () -> Unit,
    onProfileClick: () -> Unit,
    onDenoiserClick: () -> Unit,
    onPremiumClick: () -> Unit,
    onVolumeChange: (Float) -> Unit,
    onHeadsetMicChange: (Boolean) -> Unit,
    onHeadsetModeChange: (Boolean) -> Unit,
    onAgeChange: (Int) -> Unit,
    onOpenUrl: () -> Unit,
    isProcessing: Boolean,
    onRecordClick: () -> Unit,
    isActive: Boolean,
    isLoading: Boolean,
    onStopClick: () -> Unit,
    vadEnabled: Boolean,
    autoStartEnabled: Boolean,
    onEnableVad: () -> Unit,
    onEnableAutoStart: () -> Unit,
    models: List<RecognizedText>,
    modelDir: String,
    selectedLanguage: String,
    fontSize: Int,
    onLanguageSelected: (Int) -> Unit,
    onFontSizeSelected: (Int) -> Unit,
    onResetAction: () -> Unit,
) {
    // This one dimension sets the outer padding, the spacers between sections and the padding of
    // every row and button, so changing padding_big changes the spacing of the whole screen.
    val padding = dimensionResource(R.dimen.padding_big)
    // The user's own profile is in use once one is measured; otherwise the age-based default.
    val ownProfile = !AppUtils.isUnmeasured(currentProfile) && currentProfile.id > 0
    // A profile whose id is 0 or less counts as not the user's own, even when measured, and
    // defaultProfile is shown in its place.
    val shownProfile = if (ownProfile) currentProfile else defaultProfile
    // Both switches start unchecked for each new screen instance, and rememberSaveable keeps them
    // across configuration changes. No parameter sets them; their callbacks only report changes
    // outward.
    var headsetMic by rememberSaveable { mutableStateOf(false) }
    var headsetMode by rememberSaveable { mutableStateOf(false) }

    // verticalScroll gives the children unbounded height, which is why the age picker and the
    // recognizer panel below get fixed heights.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = padding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ImageToolbar(R.drawable.svg_toolbar_premium, onPremiumClick)

        // The profile in use; a tap leads to the review or to the profile list.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onProfileClick() }
                .padding(padding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative (no content description), since the texts beside it name the
            // profile.
            Image(
                painter = painterResource(AppUtils.getProfileIcon(shownProfile.iconIndex)),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.profile_icon_size))
            )
            Spacer(Modifier.width(padding))
            Column {
                Text(text = stringResource(R.string.hearing_aid_profile), color = AppColors.textSecondary)
                // The user's own profile shows its name; the default shows the age text filled
                // with sessionAge, for example 40.
                Text(
                    text = if (ownProfile) shownProfile.name else stringResource(R.string.hearing_aid_age_profile, sessionAge),
                    color = AppColors.textPrimary,
                    fontSize = 18.sp
                )
            }
        }

        // The age picker appears only while the age-based default is in use. Choosing an age
        // reports it through onAgeChange, and sessionAge is marked as the selected age.
        if (!ownProfile) {
            Text(text = stringResource(R.string.hearing_aid_pick_age), color = AppColors.textSecondary)
            // A fixed height of 160dp gives the picker a bounded space inside the scrolling
            // column.
            Column(Modifier.height(160.dp)) {
                AgePicker(ages = pickerAges, onAgeSelected = onAgeChange, selectedAge = sessionAge)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 240dp column holds the label and the slider, whose track takes 200dp of it.
            Column(Modifier.height(240.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = stringResource(R.string.hearing_aid_volume), color = AppColors.textSecondary)
                // GainSlider takes pixels, so 200dp is converted with the current density, for
                // example 600 px at a density of 3.0.
                val trackHeightPx = with(LocalDensity.current) { 200.dp.roundToPx() }
                GainSlider(trackHeightPx = trackHeightPx, value = outputGain, onValueChange = onVolumeChange)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The switch can be used only while isHeadsetConnected is true. A change sets the
                // local state first, then reports it; drag starts are ignored.
                CustomSwitcher(
                    checked = headsetMode,
                    onCheckedChange = { headsetMode = it; onHeadsetModeChange(it) },
                    onDragStarted = {},
                    leftIcon = R.drawable.svg_switch_phone,
                    topIcon = R.drawable.svg_switch_headset,
                    rightIcon = R.drawable.svg_switch_phone,
                    bottomIcon = R.drawable.svg_switch_headset,
                    enabled = isHeadsetConnected
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = stringResource(R.string.hearing_aid_headset_mic), color = AppColors.textPrimary)
                    // Same pattern as the mode switch: local state first, then onHeadsetMicChange.
                    // This switch is not tied to isHeadsetConnected.
                    Switch(
                        checked = headsetMic,
                        onCheckedChange = { headsetMic = it; onHeadsetMicChange(it) },
                        colors = SwitchDefaults.colors(
                            checkedTrackColor = AppColors.switchCheckedTrack,
                            uncheckedTrackColor = AppColors.switchUncheckedTrack
                        )
                    )
                }
            }
        }

        // The button reads apply while listening and start otherwise; both labels call the same
        // onStartClick.
        BigButton(
            modifier = Modifier.padding(horizontal = padding),
            onClick = onStartClick,
            text = stringResource(if (isListening) R.string.hearing_aid_apply else R.string.hearing_aid_start)
        )
        Spacer(Modifier.height(padding))
        // The label shows the isDenoiserOn value passed in; a tap only calls onDenoiserClick and
        // does not flip the value here.
        BigButtonWithBorder(
            modifier = Modifier.padding(horizontal = padding),
            onButtonClick = onDenoiserClick,
            text = stringResource(if (isDenoiserOn) R.string.hearing_aid_denoiser_on else R.string.hearing_aid_denoiser_off)
        )
        Spacer(Modifier.height(padding))

        // Speech to text: the panel while recognition runs, otherwise the button that starts it.
        // The panel's parts share a fixed height: in the scrolling column a weight alone would get none.
        if (isProcessing) {
            // The panel height is 60% of the screen height in dp, for example 480dp on an 800dp
            // screen.
            Column(Modifier.padding(horizontal = padding).height(LocalConfiguration.current.screenHeightDp.dp * 0.6f)) {
                // vadEnabled is checked first, so when both flags are true the language menu wins.
                // With neither flag set, the text panel shows. Its language and font menu buttons
                // call onEnableVad and onEnableAutoStart, which is how the two menus open. It
                // treats the transcriber as ready whenever isLoading is false.
                when {
                    // Save passes an Int to onLanguageSelected; cancel calls onResetAction, as
                    // does the font menu.
                    vadEnabled -> RecognizerContentMenuLanguages(
                        selectedModel = modelDir,
                        onSaveClick = onLanguageSelected,
                        onCancelClick = onResetAction
                    )
                    autoStartEnabled -> RecognizerContentMenuFontSizes(
                        fontSize = fontSize,
                        onSaveClick = onFontSizeSelected,
                        onCancelClick = onResetAction
                    )
                    else -> RecognizerContent(
                        recognizedTexts = models,
                        fontSize = fontSize,
                        transcriberReady = !isLoading,
                        onExpandRecognizer = {},
                        onCloseClick = onStopClick,
                        onLanguageMenuClick = onEnableVad,
                        onFontMenuClick = onEnableAutoStart,
                        selectedLanguage = selectedLanguage
                    )
                }
            }
        } else {
            // While recognition is not running, this button starts it through onRecordClick.
            BigButtonWithBorder(
                modifier = Modifier.padding(horizontal = padding),
                onButtonClick = onRecordClick,
                text = stringResource(R.string.speech_to_text)
            )
        }

        // clickable comes before padding, so the padded area around the text responds to taps as
        // well.
        Text(
            text = stringResource(R.string.hearing_aid_about),
            color = AppColors.textSecondary,
            modifier = Modifier
                .clickable { onOpenUrl() }
                .padding(padding)
        )
    }
}
