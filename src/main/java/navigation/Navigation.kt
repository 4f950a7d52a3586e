/*
 * Builds the app's navigation graph as a single NavHost that maps each Screen route to the
 * composable drawn for it. The caller supplies the NavHostController, the start route and one
 * instance each of the main, recorder and billing view models, and every screen receives those
 * same objects. Screens therefore share whatever a view model holds, while moving between them
 * goes through the shared controller. Only the Premium route sets its own transitions; every other
 * route uses the NavHost defaults.
 */
package navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.premium.PremiumScreen
import app.settings.listeners.SettingsScreen
import app.settings.listeners.SubscriptionsScreen
import app.recorder.ui.RecorderScreen
import app.recorder.ui.RecordingProcessScreen
import app.player.PlayerScreen
import app.navigation.ProfilesScreen
import app.navigation.CompareScreen
import app.navigation.CompareGraphScreen
import onboarding.OnboardingScreen
import review.ReviewScreen
import ui.hearingtest.HearingTestAdvancedScreen
import ui.hearingtest.HearingTestScreen
import ui.hearingtest.SaveProfileScreen
import ui.hearingtest.TestResultScreen
import hearingaid.HearingAidScreen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel

/**
 * startDestination picks the first screen shown and should equal one of the Screen routes
 * registered below. The view models come from the caller, so their lifetime is owned there rather
 * than by any back stack entry.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
internal fun Navigation(
    navController: NavHostController,
    mainViewModel: MainViewModel,
    recorderViewModel: RecorderViewModel,
    billingViewModel: BillingViewModel,
    startDestination: String
) {
    // Each composable block below adds one route to the graph; its lambda runs whenever that route
    // becomes the visible destination.
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        composable(
            route = Screen.Onboarding.route
        ) {
            OnboardingScreen(navController)
        }
        composable(
            route = Screen.Review.route,
        ) {
            ReviewScreen(navController, mainViewModel)
        }
        // Entering Premium slides in only when coming from Onboarding (SlideInTransition).
        composable(
            route = Screen.Premium.route,
            enterTransition = { SlideInTransition(this) },
            exitTransition = {
                when (targetState.destination.route) {
                    // Leaving Premium for Onboarding slides the screen out to the left over 200
                    // ms. For any other target the lambda returns null, so NavHost falls back to
                    // its default exit transition.
                    Screen.Onboarding.route -> slideOutOfContainer(
                        towards = AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(200)
                    )
                    else -> null
                }
            }
        ) {
            // Premium gets the billing view model alongside the main one, as do HearingAid,
            // Settings, Subscriptions, RecordingProcess and Profiles.
            PremiumScreen(navController, mainViewModel, billingViewModel)
        }
        composable(
            route = Screen.HearingAid.route,
        ) { HearingAidScreen(navController, mainViewModel, billingViewModel) }
        composable(
            route = Screen.Settings.route,
        ) { backStackEntry ->
            SettingsScreen(navController = navController, billingViewModel = billingViewModel)
        }
        composable(
            route = Screen.Subscriptions.route,
        ) { backStackEntry ->
            SubscriptionsScreen(billingViewModel = billingViewModel, navController = navController)
        }

        // Recorder, RecordingProcess and Player all receive the same recorderViewModel instance,
        // so a recording made here is visible to the other two through that object.
        composable(
            route = Screen.Recorder.route
        ) {
            RecorderScreen(recorderViewModel = recorderViewModel, navController = navController)
        }

        composable(
            route = Screen.RecordingProcess.route,
        ) {
            RecordingProcessScreen(navController, billingViewModel, mainViewModel, recorderViewModel)
        }

        composable(
            route = Screen.Player.route
        ) {
            // The recorder view model is passed under the parameter name recordsViewModel.
            PlayerScreen(
                mainViewModel = mainViewModel,
                recordsViewModel = recorderViewModel,
                navController = navController
            )
        }

        // HearingTest, AdvancedHearingTest, SaveProfile and TestResult all read and write through
        // the one shared mainViewModel, which lets results carry from one test screen to the next.
        composable(
            route = Screen.HearingTest.route
        ) {
            HearingTestScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }

        composable(
            route = Screen.AdvancedHearingTest.route
        ) {
            HearingTestAdvancedScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }

        composable(
            route = Screen.SaveProfile.route
        ) {
            SaveProfileScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }

        composable(
            route = Screen.TestResult.route
        ) {
            TestResultScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }

        // Profiles is the only screen in the hearing and compare group that also receives
        // billingViewModel.
        composable(
            route = Screen.Profiles.route
        ) {
            ProfilesScreen(
                navController = navController,
                mainViewModel = mainViewModel,
                billingViewModel = billingViewModel
            )
        }

        composable(
            route = Screen.Compare.route
        ) {
            CompareScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }

        composable(
            route = Screen.CompareGraph.route
        ) {
            // CompareGraph, like Compare, takes only the controller and mainViewModel.
            CompareGraphScreen(
                navController = navController,
                mainViewModel = mainViewModel
            )
        }
    }
}
