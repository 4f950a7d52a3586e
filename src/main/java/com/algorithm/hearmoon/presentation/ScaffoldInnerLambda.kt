/*
 * Fills the Scaffold's content slot with the app's Navigation host, padded so that it ends above
 * the bottom bar.
 */
package com.algorithm.hearmoon.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import navigation.Navigation
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.RecorderViewModel

class ScaffoldInnerLambda(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val recorderViewModel: RecorderViewModel,
    private val billingViewModel: BillingViewModel,
    private val startDestination: MutableState<String>
) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Only the bottom inset is applied; the top, start and end values in innerPadding are not
        // used here.
        Box(
            Modifier.padding(bottom = innerPadding.calculateBottomPadding())
        ) {
            // Reading startDestination.value during composition subscribes to it, so a new value
            // recomposes Navigation with that start route.
            Navigation(
                navController,
                activity.getMainViewModel(),
                recorderViewModel,
                billingViewModel,
                startDestination.value
            )
        }
    }
}
