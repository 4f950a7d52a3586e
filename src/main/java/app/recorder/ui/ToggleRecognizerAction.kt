/*
 * Toggles the speech panel when isPurchased is true, and otherwise navigates to the premium route.
 */
package app.recorder.ui

import androidx.navigation.NavController
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.SpeechSettingsViewModel

class ToggleRecognizerAction(private val permissions: BillingViewModel,
    private val viewModel: SpeechSettingsViewModel,
    private val navController: NavController
) : Function0<Unit> {

    override fun invoke() {
        if (permissions.isPurchased()) {
            // Called before the visible flag is read below, so the branch is chosen from the state
            // after this call.
            viewModel.toggleSpeechPanel()
            // Reload the model or reset the recognizer depending on the new state
            if (viewModel.speechPanelVisibleFlow.value) {
                viewModel.loadModel(false)
            } else {
                viewModel.resetRecognizer()
            }
        } else navController.navigate(Screen.Premium.route)
    }
}
