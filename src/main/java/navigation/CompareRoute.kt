/*
 * Binds the compare destination to CompareScreen. The nav controller and MainViewModel given at
 * construction are passed on unchanged on each composition; nothing comes from the back-stack
 * entry.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.navigation.CompareScreen
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController

class CompareRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders CompareScreen with the nav controller and MainViewModel. Neither argument is read.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedContentScope, entry: NavBackStackEntry) {
        CompareScreen(navController, mainViewModel)
    }
}
