/*
 * Navigation options that pop the back stack up to and including the compare screen.
 */
package app.navigation

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

object NavigateWithPopUp : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(Screen.Compare.route, PopUpToInclusive)
    }
}
