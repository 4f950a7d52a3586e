package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.player.PlayerScreen
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel
import q1.l0_2

class ProfileEditRoute(
    val uiState: MainViewModel,
    val callbacks: RecorderViewModel,
    val navController: l0_2
) {
    /**
     * Renders PlayerScreen and passes null in three parameter slots. Neither argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PlayerScreen(uiState, null, callbacks, null, navController, null)
    }
}
