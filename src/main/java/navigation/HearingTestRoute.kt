/*
 * Binds the basic hearing test destination to HearingTestScreen. The route holds the nav
 * controller and MainViewModel and passes both positionally each time the destination is composed.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController
import ui.hearingtest.HearingTestScreen

class HearingTestRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders HearingTestScreen with its own QuickTestViewModel. Neither argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        HearingTestScreen(navController, mainViewModel)
    }
}
