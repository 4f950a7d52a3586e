/*
 * Pop-up setting that makes popUpTo remove the target destination as well.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.PopUpToBuilder

object PopUpToInclusiveDefault : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
