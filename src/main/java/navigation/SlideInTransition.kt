/*
 * Chooses the enter transition for a destination. When the route being left is the onboarding
 * route, the new screen slides in to the left over 200 ms. From any other route it returns null,
 * which leaves no slide.
 */
package navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import navigation.Screen

object SlideInTransition {
    operator fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): EnterTransition? = with(scope) {
        val isOnboarding = initialState.destination.route == Screen.Onboarding.route
        if (isOnboarding) slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(200)
        )
        else null
    }
}
