/*
 * Navigation options that pop the back stack through the onboarding screen, removing it too.
 */
package onboarding

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

object NavigateWithPopUp : (NavOptionsBuilder) -> Unit {

    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(Screen.Onboarding.route, InclusivePopUpTo)
    }
}
