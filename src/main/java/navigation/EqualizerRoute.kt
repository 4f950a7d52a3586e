package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController as l0_2
import ui.hearingtest.HearingTestScreen

class EqualizerRoute(
    val navController: l0_2,
    val uiState: MainViewModel
) {
    /**
     * Renders HearingTestScreen with its own SettingsViewModel. Neither argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        HearingTestScreen(navController, uiState)
    }
}
