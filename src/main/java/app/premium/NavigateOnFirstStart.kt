package app.premium

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

internal object NavigateOnFirstStart : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // The review opened on the first start replaces the paywall: Back does not return to it.
        builder.popUpTo(Screen.Premium.route, PopUpToInclusive)
    }
}
