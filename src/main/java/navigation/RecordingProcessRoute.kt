/*
 * Builds the recording process destination from a nav controller and three view models fixed at
 * construction. Calling the object with the scope and back stack entry composes the recording
 * screen from those stored references.
 */
package navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.recorder.ui.RecordingProcessScreen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel
import androidx.navigation.NavHostController

/**
 * The four references never change for the object's life, so every composition of this destination
 * hands the screen the same instances.
 */
class RecordingProcessRoute(
    val navController: NavHostController,
    val billingViewModel: BillingViewModel,
    val mainViewModel: MainViewModel,
    val recorderViewModel: RecorderViewModel
) {
    /**
     * Matches the (scope, entry) shape of a navigation destination. Renders RecordingProcessScreen
     * with null for sharedTransitionScope. Neither argument is read.
     */
    @OptIn(ExperimentalSharedTransitionApi::class)
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The arguments are named, so their order here does not have to follow the screen's
        // parameter order.
        RecordingProcessScreen(
            mainViewModel = mainViewModel,
            billingViewModel = billingViewModel,
            recorderViewModel = recorderViewModel,
            sharedTransitionScope = null,
            navController = navController
        )
    }
}
