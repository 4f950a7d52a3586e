package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.player.PlayerScreen
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel
import androidx.navigation.NavHostController as l0_2

class ProfileEditRoute(
    val uiState: MainViewModel,
    val callbacks: RecorderViewModel,
    val navController: l0_2
) {
    /**
     * Renders PlayerScreen with its own player, billing and settings view models. Neither argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PlayerScreen(uiState, recordsViewModel = callbacks, navController = navController)
    }
}
