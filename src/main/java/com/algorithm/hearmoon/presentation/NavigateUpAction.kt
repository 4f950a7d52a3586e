/*
 * Wraps navigateUp on the given controller as the no-argument callback that TopBar passes to
 * ToolbarContent.
 */
package com.algorithm.hearmoon.presentation

import androidx.navigation.NavHostController

class NavigateUpAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
