package hearingaid

import androidx.navigation.NavController
import navigation.Screen
import presentation.viewmodel.HearingAidViewModel

class ShowMessageAction(
    private val snackbarHost: NavController,
    private val recorderController: HearingAidViewModel
) : () -> Unit {
    /**
     * Opens the advanced hearing test when enabled is true, and the basic hearing test otherwise.
     */
    override fun invoke() {
        if (recorderController.enabled) {
            snackbarHost.navigate(Screen.AdvancedHearingTest.route)
        } else {
            snackbarHost.navigate(Screen.HearingTest.route)
        }
    }
}
