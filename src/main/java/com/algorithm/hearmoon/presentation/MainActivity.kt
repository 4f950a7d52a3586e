/*
 * Hosts the Compose UI. It sets up a version-specific splash screen that stays up until the main
 * view model finishes startup, then builds the scaffold through MainScaffoldLambda. The first-run
 * check, the launch intent's "from_service" extra and billing state pick the start destination
 * once. After that, the current back-stack route sets the status bar color, bottom bar and toolbar
 * visibility, and the title on every recomposition.
 */
package com.algorithm.hearmoon.presentation

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.di.BaseApplication
import app.startup.SplashScreenApi31
import app.startup.SplashScreenHelper
import app.theme.AppColors
import app.theme.AppTheme
import com.media.hearmoon.R
import dagger.hilt.android.AndroidEntryPoint
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.RecorderViewModel

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    /**
     * Created through the factory on the application's component, so the application object must
     * be a BaseApplication or the cast throws.
     */
    private val viewModel: MainViewModel by viewModels { (application as BaseApplication).component.createFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Подключаем сплеш-скрин
        val splashHelper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreenApi31(this)
        } else {
            SplashScreenHelper(this)
        }

        splashHelper.applySplashTheme()

        // Both splash calls run before super.onCreate; the condition stays true until startupDone
        // becomes true.
        splashHelper.waitForFirstDraw { !getMainViewModel().startupDone.value }

        super.onCreate(savedInstanceState)

        setContent {
            val statusBarColor = remember { mutableStateOf(AppColors.WHITE.toArgb()) }
            // Reads the state on every recomposition, so the route-based value written below
            // reaches the window on the next pass.
            window.statusBarColor = statusBarColor.value
            val billingViewModel = hiltViewModel<BillingViewModel>()
            val recorderViewModel = hiltViewModel<RecorderViewModel>()
            val navController = rememberNavController()
            // Empty when there is no intent or no "from_service" extra, so no flag branch below
            // matches.
            val intentFlag = intent?.getStringExtra("from_service") ?: ""

            // Keyed on Unit, so it runs once when the content enters composition, not on each
            // recomposition.
            LaunchedEffect(Unit) {
                SetDictaphoneFlagEffect(intentFlag, this@MainActivity).execute()
            }

            // Picked once and kept across recompositions, and branch order decides the result: a
            // first run opens Onboarding even with the dictaphone flag, and a user with no flag
            // and no purchase lands on Premium.
            val startDestination = remember {
                mutableStateOf(
                    when {
                        getMainViewModel().isFirstRun() -> Screen.Onboarding
                        intentFlag == "key_intent_dictaphone" -> Screen.RecordingProcess
                        intentFlag == "key_intent_profile" || billingViewModel.isPurchased() -> Screen.HearingAid
                        else -> Screen.Premium
                    }.route
                )
            }

            // Null before the back stack has an entry, which matches no route below: gray status
            // bar, no bars, empty title.
            val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

            statusBarColor.value = (
                    if (currentRoute == Screen.HearingAid.route) {
                        AppColors.WHITE
                    } else {
                        AppColors.TEXT_GRAY_DARK
                    }
                    ).toArgb()

            // The same three tab routes that NavigationRouteSwitch switches between.
            val showBottomBar = currentRoute in arrayOf(
                Screen.HearingAid.route,
                Screen.Recorder.route,
                Screen.Settings.route
            )

            val showToolbarContent = currentRoute in arrayOf(
                Screen.TestResult.route,
                Screen.SaveProfile.route,
                Screen.Profiles.route,
                Screen.Compare.route,
                Screen.CompareGraph.route,
                Screen.Subscriptions.route
            )

            val title = when (currentRoute) {
                Screen.TestResult.route -> stringResource(R.string.app_bar_test_results)
                Screen.SaveProfile.route -> stringResource(R.string.app_bar_save_profile)
                Screen.Profiles.route -> stringResource(R.string.app_bar_hearing_profiles)
                Screen.Compare.route -> stringResource(R.string.compare_profile)
                Screen.CompareGraph.route -> stringResource(R.string.compare_profile)
                Screen.Subscriptions.route -> stringResource(R.string.navigation_subscriptions)
                else -> ""
            }

            AppTheme {
                MainScaffoldLambda(
                    showToolbarContent,
                    title,
                    navController,
                    showBottomBar,
                    this@MainActivity,
                    recorderViewModel,
                    billingViewModel,
                    startDestination
                ).invoke()
            }
        }
    }

    /**
     * Lets SetDictaphoneFlagEffect and the splash condition reach the activity's view model.
     */
    fun getMainViewModel(): MainViewModel = viewModel
}
