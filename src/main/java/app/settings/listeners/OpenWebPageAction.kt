package app.settings.listeners

import navigation.Screen
import q1.i_2

class OpenWebPageAction(val messages: i_2) : () -> Unit {
    override fun invoke() {
        // Despite the class name, this opens the in-app review route.
        i_2.k(messages, Screen.Review.route, null, 6)
    }
}
