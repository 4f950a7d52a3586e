/*
 * Composable wrapper that shows ToolbarContent with the route title and an up-navigation callback
 * only when showToolbarContent is true; otherwise it shows nothing.
 */
package com.algorithm.hearmoon.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.ui.common.ToolbarContent

class TopBar(
    private val showToolbarContent: Boolean,
    private val title: String,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        when {
            showToolbarContent -> ToolbarContent(title, NavigateUpAction(navController))
        }
    }
}
