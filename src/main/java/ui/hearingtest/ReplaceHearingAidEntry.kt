/*
 * Navigation options that pop the Hearing Aid entry inclusively, so the new entry replaces it.
 */
package ui.hearingtest

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

internal object ReplaceHearingAidEntry : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(Screen.HearingAid.route, PopUpToInclusiveC)
    }
}
