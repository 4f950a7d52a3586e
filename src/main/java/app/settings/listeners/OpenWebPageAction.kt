package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController as i_2

class OpenWebPageAction(val messages: i_2) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the in-app review route.
        messages.navigate(Screen.Review.route)
    }
}
