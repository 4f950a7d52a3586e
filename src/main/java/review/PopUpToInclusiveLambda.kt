/*
 * Navigation pop-up configuration that also removes the target destination itself.
 */
package review

import androidx.navigation.PopUpToBuilder

internal val popUpToInclusiveLambda: (PopUpToBuilder) -> Unit = { popUpToBuilder ->
    popUpToBuilder.inclusive = true
}
