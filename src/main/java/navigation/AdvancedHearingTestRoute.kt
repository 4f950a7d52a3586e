/*
 * Binds the advanced hearing test destination to its screen. The route holds the nav controller
 * and MainViewModel, and invoke passes both to HearingTestAdvancedScreen each time the destination
 * is composed.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController
import ui.hearingtest.HearingTestAdvancedScreen

/**
 * Both properties are fixed at construction, so every composition of this route gets the same
 * controller and view model.
 */
class AdvancedHearingTestRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders HearingTestAdvancedScreen with its own EffectsViewModel. Neither argument is read.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedContentScope, entry: NavBackStackEntry) {
        HearingTestAdvancedScreen(navController, mainViewModel)
    }
}
