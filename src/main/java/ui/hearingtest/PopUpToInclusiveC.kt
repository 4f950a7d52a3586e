/*
 * Inclusive pop-up option that ReplaceHearingAidEntry applies to the Hearing Aid route.
 */
package ui.hearingtest

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusiveC : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
