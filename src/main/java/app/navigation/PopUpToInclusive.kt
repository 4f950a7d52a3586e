/*
 * Makes a popUpTo inclusive, so the target destination is removed as well.
 */
package app.navigation

import androidx.navigation.PopUpToBuilder

object PopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
