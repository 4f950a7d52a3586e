/*
 * Sets inclusive, so popping to Recorder also removes Recorder itself.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.PopUpToBuilder

object PopUpToInclusiveThird : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
