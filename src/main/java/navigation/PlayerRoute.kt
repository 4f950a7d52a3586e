/*
 * Binds the player destination to PlayerScreen, passing on the main and recorder view models and
 * the nav controller that the route was built with.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.player.PlayerScreen
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel
import androidx.navigation.NavHostController

class PlayerRoute(
    val mainViewModel: MainViewModel,
    val recorderViewModel: RecorderViewModel,
    val navController: NavHostController
) {
    /**
     * Renders PlayerScreen with its own player, billing and settings view models. Neither argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // recorderViewModel goes in under the parameter name recordsViewModel; the named arguments
        // keep it and navController from depending on PlayerScreen's parameter order.
        PlayerScreen(mainViewModel, recordsViewModel = recorderViewModel, navController = navController)
    }
}
