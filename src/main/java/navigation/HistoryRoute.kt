package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController as l0_2
import ui.hearingtest.HearingTestAdvancedScreen

class HistoryRoute(
    val navController: l0_2,
    val uiState: MainViewModel
) {
    /**
     * Renders HearingTestAdvancedScreen with its own EffectsViewModel. Neither argument is read.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedContentScope, entry: NavBackStackEntry) {
        HearingTestAdvancedScreen(navController, uiState)
    }
}
