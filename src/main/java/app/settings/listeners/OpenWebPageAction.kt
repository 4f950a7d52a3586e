package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController

class OpenWebPageAction(val navController: NavController) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the in-app review route.
        navController.navigate(Screen.Review.route)
    }
}
