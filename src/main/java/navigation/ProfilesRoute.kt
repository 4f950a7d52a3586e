/*
 * Binds the profiles destination to ProfilesScreen. The route holds the nav controller,
 * MainViewModel and BillingViewModel and hands all three over on each composition, so the screen
 * shares these instances with whoever built the route.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.navigation.ProfilesScreen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import androidx.navigation.NavHostController

class ProfilesRoute(
    val navController: NavHostController,
    val mainViewModel: MainViewModel,
    val billingViewModel: BillingViewModel
) {
    /**
     * Renders ProfilesScreen with both view models. Neither
     * argument is read.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Named arguments tie each value to its parameter, so reordering ProfilesScreen's
        // parameters cannot swap the two view models.
        ProfilesScreen(
            navController = navController,
            mainViewModel = mainViewModel,
            billingViewModel = billingViewModel,
        )
    }
}
