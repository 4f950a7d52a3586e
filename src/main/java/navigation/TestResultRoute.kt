/*
 * Stores a nav controller and MainViewModel when built; invoking it as a destination composes the
 * test result screen, passing both unchanged on every composition.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController
import ui.hearingtest.TestResultScreen

class TestResultRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders TestResultScreen with the nav controller and MainViewModel. Neither argument is
     * read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The arguments go by position and must follow TestResultScreen's parameter order.
        TestResultScreen(navController, mainViewModel)
    }
}
