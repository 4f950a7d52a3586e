/*
 * Lays out the main screen as a full-size box painted with a two-colour gradient, holding a
 * Material Scaffold. Its top bar, bottom bar and content are each built by a small class and drawn
 * by calling that object with (). Every constructor value passes straight through to those
 * classes, and the Scaffold's inner padding goes on to ScaffoldInnerLambda.
 */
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
import androidx.navigation.NavHostController
import app.theme.AppColors
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.RecorderViewModel

/**
 * The bottom bar appears only when showBottomBar is true, while showToolbarContent and title go to the top
 * bar.
 */
class MainScaffoldLambda(
    private val showToolbarContent: Boolean,
    private val title: String,
    private val navController: NavHostController,
    private val showBottomBar: Boolean,
    private val activity: MainActivity,
    private val recorderViewModel: RecorderViewModel,
    private val billingViewModel: BillingViewModel,
    private val startDestination: MutableState<String>
) {

    /**
     * Must run inside composition; each recomposition builds new TopBar, BottomBar and
     * ScaffoldInnerLambda objects from the current field values.
     */
    @Composable
    operator fun invoke() {
        // The gradient sits on this outer box, behind the Scaffold, so it covers the box's full
        // size.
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
            // A transparent Scaffold background lets the box's gradient show through; an opaque
            // colour here would hide it.
            Scaffold(
                topBar = {
                    TopBar(
                        showToolbarContent,
                        title,
                        navController
                    )()
                },
                bottomBar = {
                    BottomBar(
                        enabled = showBottomBar,
                        navController = navController
                    )()
                },
                backgroundColor = Color.Transparent,
                content = { innerPadding ->
                    ScaffoldInnerLambda(
                        navController = navController,
                        activity = activity,
                        recorderViewModel = recorderViewModel,
                        billingViewModel = billingViewModel,
                        startDestination = startDestination
                    )(innerPadding)
                }
            )
        }
    }
}
