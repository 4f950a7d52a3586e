/*
 * Goes to the advanced hearing test when the settings view model has it enabled, and to the
 * standard hearing test route otherwise.
 */
package app.navigation

import androidx.navigation.NavController
import navigation.Screen
import presentation.viewmodel.HearingAidViewModel

class NavigateToRoute(
    private val navController: NavController,
    private val settings: HearingAidViewModel
) : Function0<Unit> {
    override fun invoke() {
        val destination = if (settings.advancedTestEnabled) {
            Screen.AdvancedHearingTest.route
        } else {
            Screen.HearingTest.route
        }
        navController.navigate(destination)
    }
}
