/*
 * Sets nav options for opening the hearing-aid tab: leaving Recorder or Settings pops that tab off
 * the back stack inclusively; any other route keeps the default options.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

class NavigateToHearingAidOptions(private val route: String?) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) = when {
        route == Screen.Recorder.route -> navOptionsBuilder.popUpTo(
            Screen.Recorder.route, PopUpToInclusiveFirst
        )

        route == Screen.Settings.route -> navOptionsBuilder.popUpTo(
            Screen.Settings.route, PopUpToInclusiveSecond
        )

        else -> Unit
    }
}
