/*
 * Sets nav options for opening the recorder tab: leaving Settings pops Settings inclusively; any
 * other route, including HearingAid, keeps the default options.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

class NavigateToRecorderOptions(private val route: String?) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) = when {
        route == Screen.Settings.route -> navOptionsBuilder.popUpTo(
            Screen.Settings.route, PopUpToInclusiveDefault
        )

        else -> Unit
    }
}
