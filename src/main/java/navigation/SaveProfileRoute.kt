/*
 * Keeps a nav controller and MainViewModel given at construction and, each time it is invoked as a
 * navigation destination, composes the save-profile screen with those same two objects.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController
import ui.hearingtest.SaveProfileScreen

class SaveProfileRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders SaveProfileScreen with the nav controller and MainViewModel. Neither argument is
     * read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The arguments are positional: controller first, then view model.
        SaveProfileScreen(navController, mainViewModel)
    }
}
