/*
 * Handles the sound switch. For purchasers it sets the manager's denoiser flag to the switch
 * value; otherwise it changes nothing and navigates to the premium screen.
 */
package app.settings.listeners

import androidx.navigation.NavController
import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.BillingViewModel

class SetSoundSettingAction(
    private val billingViewModel: BillingViewModel,
    private val viewModel: AudioEffectsViewModel,
    private val navController: NavController
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (billingViewModel.isPurchased()) {
            viewModel.audioEffectsManager.denoiserFlag = enabled
        } else {
            navController.navigate(
                Screen.Premium.route
            )
        }
    }
}
