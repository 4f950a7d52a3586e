/*
 * Shows a review prompt and leaves it once a shared done flag turns true. The back button, the
 * next-time buttons and the rate action set that flag; RatingSubmitAction also receives it. A
 * LaunchedEffect keyed on the flag does the navigation, so every way out shares one exit path. A
 * remote config value picks which of two prompt layouts appears.
 */
package review

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import app.hearing.AppUtils
import navigation.Screen
import presentation.viewmodel.MainViewModel

@Composable
fun ReviewScreen(
    navController: NavController,
    mainViewModel: MainViewModel
) {
    // remember keeps the flag across recompositions, so the effect below always reads the same
    // state object.
    val done = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val onBack = remember<() -> Unit> {
        { done.value = true }
    }
    // Back is always intercepted and only sets the flag, so it leaves through the same navigation
    // as the buttons.
    BackHandler(true, onBack)
    val remoteConfig = mainViewModel.remoteConfig
    // A value of 2 selects the star layout; any other value, such as 0 or 1, shows the plain
    // layout.
    val reviewType = remoteConfig.getLong("ReviewAndroidType").toInt()
    if (reviewType == 2) {
        ReviewStarsContent(
            onRatingSelected = remember { RatingSubmitAction(context, done) },
            onClickNextTime = remember<() -> Unit> {
                { done.value = true }
            }
        )
    } else {
        ReviewContent(
            onClickReview = RateAppAction(context, done),
            onClickNextTime = remember { SetDoneAction(done) }
        )
    }
    // The effect restarts when the flag changes; the run at first composition, with the flag
    // false, does nothing.
    LaunchedEffect(done.value) {
        if (done.value) {
            // sp_first_start defaults to true, so a missing preference takes the first-start
            // branch.
            val prefs = mainViewModel.prefs
            // On the first start continue to the main screen and drop the review screen from the back stack.
            if (prefs.getBoolean("sp_first_start", true)) {
                navController.navigate(
                    route = Screen.HearingAid.route,
                    builder = {
                        popUpTo(
                            route = Screen.Review.route,
                            popUpToBuilder = popUpToInclusiveLambda
                        )
                    }
                )
            } else {
                // On later visits, return to whichever destination opened the review.
                navController.popBackStack()
            }
        }
    }
}
