/*
 * Purchase-gated toggle for frequency compensation. When purchased, the state is updated and the
 * flag saved; otherwise navigation goes to the premium route.
 */
package app.settings.listeners

import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.BillingViewModel
import androidx.navigation.NavController

class FreqCompListener(
    val featureGate: BillingViewModel,
    val viewModel: AudioEffectsViewModel,
    val navController: NavController
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (featureGate.isPurchased()) {
            viewModel.audioEffectsManager.freqCompState.value = enabled
            viewModel.audioEffectsManager.saveFlag("SP Freq Comp", enabled)
        } else {
            // The requested value is discarded, and the current setting stays in place.
            navController.navigate(Screen.Premium.route)
        }
    }
}
