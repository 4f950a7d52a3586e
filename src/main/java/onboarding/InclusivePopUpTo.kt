/*
 * Pop-up-to option that also removes the target destination itself.
 */
package onboarding

import androidx.navigation.PopUpToBuilder

object InclusivePopUpTo : (PopUpToBuilder) -> Unit {

    override fun invoke(popUpTo: PopUpToBuilder) { popUpTo.inclusive = true }
}
