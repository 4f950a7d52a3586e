/*
 * Zero-argument callback bound to one NavController; each call pushes another navigation to the
 * subscriptions screen.
 */
package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController

class OpenSubscriptionsAction(val navController: NavController) : () -> Unit {
    override fun invoke() {
        // Opens the subscriptions route.
        navController.navigate(Screen.Subscriptions.route)
    }
}
