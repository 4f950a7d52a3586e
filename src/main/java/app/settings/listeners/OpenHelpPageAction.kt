package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController

class OpenHelpPageAction(val navController: NavController) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the subscriptions route.
        navController.navigate(Screen.Subscriptions.route)
    }
}
