package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.navigation.compareGraphScreen
import presentation.viewmodel.MainViewModel
import q1.l0_2

class HelpRoute(
    val navController: l0_2,
    val uiState: MainViewModel
) {
    /**
     * Renders compareGraphScreen with the nav controller and MainViewModel. Neither argument is
     * read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        compareGraphScreen(navController, uiState)
    }
}
