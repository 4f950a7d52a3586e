package app.settings.listeners

import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.BillingViewModel
import androidx.navigation.NavController as i_2

class DynamicThresholdsListener(
    val featureGate: BillingViewModel,
    val state: AudioEffectsViewModel,
    val messages: i_2
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Without a purchase, the premium route opens and the stored flag stays unchanged.
        if (featureGate.isPurchased()) {
            state.audioEffectsManager.dynamicThresholdsState.value = enabled
            // Changing this key string would orphan flags already saved under it.
            state.audioEffectsManager.saveFlag("SP Dynamic Tresholds", enabled)
        } else {
            messages.navigate(Screen.Premium.route)
        }
    }
}
