/*
 * Sets nav options for opening the settings tab: leaving Recorder pops Recorder inclusively; any
 * other route, including HearingAid, keeps the default options.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.NavOptionsBuilder
import navigation.Screen

class NavigateToSettingsOptions(private val route: String?) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) = when {
        route == Screen.Recorder.route -> navOptionsBuilder.popUpTo(
            Screen.Recorder.route, PopUpToInclusiveThird
        )

        else -> Unit
    }
}
