package app.settings.listeners

import navigation.Screen
import presentation.viewmodel.AudioEffectsViewModel
import presentation.viewmodel.BillingViewModel
import androidx.navigation.NavController as i_2

class FreqCompListener(
    val featureGate: BillingViewModel,
    val state: AudioEffectsViewModel,
    val messages: i_2
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Only purchasers can change this flag. Others go to the premium route and nothing is
        // saved.
        if (featureGate.isPurchased()) {
            state.audioEffectsManager.freqCompState.value = enabled
            state.audioEffectsManager.saveFlag("SP Freq Comp", enabled)
        } else {
            messages.navigate(Screen.Premium.route)
        }
    }
}
