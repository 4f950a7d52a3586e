/*
 * Draws the bottom navigation for navController, passing it a NavigationRouteSwitch built on that
 * same controller, and draws nothing when enabled is false.
 */
package com.algorithm.hearmoon.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.ui.common.BottomNavigation

class BottomBar(
    private val enabled: Boolean,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke() {
        if (enabled) {
            BottomNavigation(
                navController,
                NavigationRouteSwitch(navController)
            )
        }
    }
}
