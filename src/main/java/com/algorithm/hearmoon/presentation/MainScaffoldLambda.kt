package com.algorithm.hearmoon.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController as AppState
import app.theme.AppColors
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.RecorderViewModel

/**
 * The bottom bar appears only when showScaffold is true, while showContent and title go to the top
 * bar.
 */
class MainScaffoldLambda(
    private val showContent: Boolean,
    private val title: String,
    private val state: AppState,
    private val showScaffold: Boolean,
    private val activity: MainActivity,
    private val viewModel: RecorderViewModel,
    private val binding: BillingViewModel,
    private val message: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // The gradient fills the screen and sits behind the whole scaffold.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            AppColors.gradientStart,
                            AppColors.gradientEnd
                        )
                    )
                )
        ) {
            // The transparent background lets the Box gradient show through. Each slot builds a
            // fresh helper on every composition and calls it at once.
            Scaffold(
                topBar = {
                    BottomBarContent(
                        showContent,
                        title,
                        state
                    )()
                },
                bottomBar = {
                    ConditionalContentLambda(
                        enabled = showScaffold,
                        state = state
                    )()
                },
                backgroundColor = Color.Transparent,
                content = { innerPadding ->
                    ScaffoldInnerLambda(
                        state = state,
                        activity = activity,
                        viewModel = viewModel,
                        binding = binding,
                        message = message
                    )(innerPadding)
                }
            )
        }
    }
}
