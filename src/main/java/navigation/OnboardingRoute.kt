/*
 * Wraps the onboarding screen as a composable navigation destination, invoked like a function, and
 * passes the held NavHostController so the screen can navigate onward.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import onboarding.OnboardingScreen
import androidx.navigation.NavHostController

class OnboardingRoute(
    val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        OnboardingScreen(navController)
    }
}
