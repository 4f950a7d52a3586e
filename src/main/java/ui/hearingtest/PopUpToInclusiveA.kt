/*
 * Pop-up option that sets inclusive, so the popUpTo target itself is removed too.
 */
package ui.hearingtest

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusiveA : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
