package app.settings.listeners

import navigation.Screen
import q1.i_2

class OpenHelpPageAction(val messages: i_2) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the subscriptions route.
        i_2.k(messages, Screen.Subscriptions.route, null, 6)
    }
}
