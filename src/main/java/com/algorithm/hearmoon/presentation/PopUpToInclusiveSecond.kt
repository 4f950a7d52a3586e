/*
 * Sets inclusive, so popping to Settings also removes Settings itself.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.PopUpToBuilder

object PopUpToInclusiveSecond : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
