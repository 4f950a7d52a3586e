/*
 * Navigation options that pop back through the hearing test entry, removing it, before the new
 * destination.
 */
package ui.hearingtest

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

internal object NavigateWithPopUpResult : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(Screen.HearingTest.route, PopUpToInclusiveB)
    }
}
