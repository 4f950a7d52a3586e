/*
 * Toggle callback for dynamic thresholds behind a purchase check. When a purchase exists, the
 * state is updated and saved under its flag key; otherwise the user is sent to the premium route.
 */
package app.settings.listeners

import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.BillingViewModel
import androidx.navigation.NavController

class DynamicThresholdsListener(
    val featureGate: BillingViewModel,
    val viewModel: AudioEffectsViewModel,
    val navController: NavController
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (featureGate.isPurchased()) {
            viewModel.audioEffectsManager.dynamicThresholdsState.value = enabled
            viewModel.audioEffectsManager.saveFlag("SP Dynamic Tresholds", enabled)
        } else {
            // The requested value is dropped here, so the state and the stored flag stay as they
            // were.
            navController.navigate(Screen.Premium.route)
        }
    }
}
