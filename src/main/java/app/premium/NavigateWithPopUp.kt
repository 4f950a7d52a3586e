/*
 * Navigation option that pops the back stack up to and including the Premium screen.
 */
package app.premium

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

internal object NavigateWithPopUp : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Premium.route, PopUpToInclusive)
    }
}
