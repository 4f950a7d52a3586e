package app.settings.listeners

import android.Manifest
import android.content.Context
import androidx.navigation.NavController
import app.hearing.AppUtils
import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.AudioProcessingViewModel
import presentation.viewmodel.BillingViewModel

/**
 * Lorranor mask switch handler. Non-purchasers are sent to the premium screen and no setting
 * changes.
 */
class ToggleLorranorMaskHandler(
    private val billingViewModel: BillingViewModel,
    private val audioProcessingViewModel: AudioProcessingViewModel,
    private val viewModel: AudioEffectsViewModel,
    private val context: Context,
    private val navController: NavController,
    private val onPermissionDenied:
    () -> Unit
) :
    (Boolean) -> Unit {
    override fun invoke(newState: Boolean) {
        if (billingViewModel.isPurchased()) {
            val filterFreq =
                audioProcessingViewModel.audioEffectsManager.lorranorFreqState.value
            // An empty frequency leaves the mask unchanged and drops newState. LorranorActivity
            // opens instead, but only when record audio is granted.
            if (filterFreq != "") {
                val manager = viewModel.audioEffectsManager
                // The live state and the stored setting get the same value, so they stay in step.
                manager.lorranorMaskState.value = newState
                manager.saveBooleanSetting("SP Lorranor Mask", newState)
            } else {
                AppUtils.runIfPermissionGranted(
                    context = context,
                    permission = Manifest.permission.RECORD_AUDIO,
                    onPermissionDenied = ActionForwarder(onPermissionDenied),
                    onPermissionGranted = StartLorranorActivity(context)
                )
            }
        } else {
            navController.navigate(Screen.Premium.route)
        }
    }
}
