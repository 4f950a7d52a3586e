package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import q1.l0_2
import ui.hearingtest.testResultScreen

class AboutRoute(
    val navController: l0_2,
    val uiState: MainViewModel
) {
    /**
     * Renders testResultScreen with the nav controller and MainViewModel. Neither argument is
     * read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        testResultScreen(navController, uiState)
    }
}
