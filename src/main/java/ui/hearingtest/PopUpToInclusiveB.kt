/*
 * Same inclusive setting, which NavigateWithPopUpResult passes for the hearing test route.
 */
package ui.hearingtest

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusiveB : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
