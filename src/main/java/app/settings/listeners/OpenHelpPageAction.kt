package app.settings.listeners

import navigation.Screen
import androidx.navigation.NavController as i_2

class OpenHelpPageAction(val messages: i_2) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the subscriptions route.
        messages.navigate(Screen.Subscriptions.route)
    }
}
