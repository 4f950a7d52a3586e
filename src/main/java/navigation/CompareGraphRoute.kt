/*
 * Binds the compare-graph destination to CompareGraphScreen. It holds the nav controller and
 * MainViewModel and passes them on each time the destination is composed, so the screen gets no
 * arguments from the back stack.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.navigation.CompareGraphScreen
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController

class CompareGraphRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel
) {
    /**
     * Renders CompareGraphScreen with the nav controller and MainViewModel. Neither argument is
     * read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        CompareGraphScreen(navController, mainViewModel)
    }
}
