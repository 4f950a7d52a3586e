package app.premium

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

internal object NavigateAction : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Leaving the start paywall for the hearing aid removes the paywall from the back stack, so
        // Back from the hearing aid leaves the app instead of showing the paywall again.
        builder.popUpTo(Screen.Premium.route, PopUpToInclusive)
    }
}
