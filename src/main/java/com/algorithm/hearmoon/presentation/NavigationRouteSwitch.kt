/*
 * Turns a bottom-bar tab index into navigation: 0 opens Recorder, 1 opens HearingAid and 2 opens
 * Settings, each with options chosen from the route being left.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.NavHostController
import navigation.Screen

class NavigationRouteSwitch(private val navController: NavHostController) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Read before navigating, so the options see the route being left. For example, index 2
        // from Recorder pops Recorder inclusively and then opens Settings.
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        // Navigate only when the selected tab is not already the current route
        when {
            index == 0 -> if (currentRoute != Screen.Recorder.route) {
                navController.navigate(Screen.Recorder.route, NavigateToRecorderOptions(currentRoute))
            }

            index == 1 -> if (currentRoute != Screen.HearingAid.route) {
                navController.navigate(Screen.HearingAid.route, NavigateToHearingAidOptions(currentRoute))
            }

            index == 2 -> if (currentRoute != Screen.Settings.route) {
                navController.navigate(Screen.Settings.route, NavigateToSettingsOptions(currentRoute))
            }
        }
    }
}
