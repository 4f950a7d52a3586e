/*
 * Zero-argument callback bound to one NavController; each call pushes another navigation to the
 * review screen.
 */
package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController

class OpenReviewAction(val navController: NavController) : () -> Unit {
    override fun invoke() {
        // Opens the in-app review route.
        navController.navigate(Screen.Review.route)
    }
}
