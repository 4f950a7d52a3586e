package hearingaid

import androidx.navigation.NavController
import navigation.Screen
import presentation.viewmodel.HearingAidViewModel

class OpenHearingTestAction(
    private val navController: NavController,
    private val hearingAidViewModel: HearingAidViewModel
) : () -> Unit {
    /**
     * Opens the advanced hearing test when advancedTestEnabled is true, and the basic hearing test otherwise.
     */
    override fun invoke() {
        if (hearingAidViewModel.advancedTestEnabled) {
            navController.navigate(Screen.AdvancedHearingTest.route)
        } else {
            navController.navigate(Screen.HearingTest.route)
        }
    }
}
