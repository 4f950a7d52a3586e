/*
 * Applies a volume change to the hearing-aid pipeline. The volume chooses a formula value and a
 * capped gain. Audio focus and the input device count then decide whether that gain is applied and
 * whether processing starts or stops. When no input device is present, the user is asked for
 * headphones, and a volume at or below zero resets a loaded recognizer.
 */
package hearingaid

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.profile.ProfileState
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.HearingAidViewModel
import presentation.viewmodel.SpeechSettingsViewModel

class VolumeThresholdAction(
    private val volume: Float,
    private val audioSource: BillingViewModel,
    private val navController: NavController,
    private val hearingAidViewModel: HearingAidViewModel,
    private val settingsViewModel: SpeechSettingsViewModel,
    private val isListening: MutableState<Boolean>,
    private val askHeadphones: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val newVolume = volume.toDouble()
        // Without a purchase, volumes from 0.7 up are capped at 0.7, and if listening is on, it
        // ends and the Premium screen opens; for example, 0.9 gives 0.7. With a purchase, 0.7 and
        // up selects formula 6, and below 0.7 selects formula 4. Each setter is skipped when the
        // value already matches.
        val finalVolume =
            if (newVolume >= 0.7) {
                if (!audioSource.isPurchased()) {
                    if (isListening.value) {
                        isListening.value = false
                        navController.navigate(Screen.Premium.route)
                    }
                    0.7
                } else {
                    if (hearingAidViewModel.audioEffectsManager.getFormulaValue() != 6) {
                        hearingAidViewModel.audioEffectsManager.setFormulaValue(6)
                    }
                    newVolume
                }
            } else {
                if (hearingAidViewModel.audioEffectsManager.getFormulaValue() != 4) {
                    hearingAidViewModel.audioEffectsManager.setFormulaValue(4)
                }
                newVolume
            }
        val result =
            when {
                // -1 means the media status is not 1, and -2 means no input device. Gain is
                // applied only in the 0 case, and only -2 raises askHeadphones.
                hearingAidViewModel.mediaManager.requestFocus() != 1 -> -1
                hearingAidViewModel.deviceManager.inputDeviceCount.value == 0 -> -2
                else -> {
                    hearingAidViewModel.audioEffectsManager.setOutputGain(finalVolume)
                    val state = hearingAidViewModel.appState.profileState.value
                    val profileExists = state is ProfileState.ProfileOn
                    val profileGone = state == ProfileState.ProfileUnset || state is ProfileState.ProfileOff
                    val volumePositive = finalVolume > 0.0
                    // A positive gain starts processing only when no profile is on, and a gain of
                    // zero or less stops processing only when a profile is on.
                    if (volumePositive) {
                        if (profileGone) hearingAidViewModel.startProcessing()
                    } else if (profileExists) {
                        hearingAidViewModel.audioProcessor.stopProcessing()
                    }
                    0
                }
            }
        when (result) {
            -2 -> askHeadphones.value = true
            else -> {}
        }
        // Checks the original Float, so this runs even when the focus or device check ended early.
        if (volume <= 0f) {
            if (settingsViewModel.modelLoadedFlow.value) {
                settingsViewModel.resetRecognizer()
            }
        }
    }
}
