package com.algorithm.hearmoon.presentation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController as AppState
import app.ui.common.BottomNavigation

class ConditionalContentLambda(
    private val enabled: Boolean,
    private val state: AppState
) {

    @Composable
    operator fun invoke() {
        // When disabled nothing is emitted, so the scaffold's bottom bar slot stays empty.
        if (enabled) {
            BottomNavigation(
                state,
                NavigationRouteSwitch(state)
            )
        }
    }
}
