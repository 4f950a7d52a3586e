/*
 * Premium purchase screen. It reads remote config flags and billing product details to build
 * button labels and prices, then passes them to PremiumContent together with the click callbacks.
 * A purchase click starts billing for the weekly or annual product and raises a local flag. An
 * effect keyed on that flag and on the premium state leaves the screen once the user is premium.
 * Back, the first content callback and a confirmed premium state all exit through
 * navigateAfterStart, and openLink opens the terms and privacy URLs.
 */
package app.premium

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import androidx.activity.compose.BackHandler
import app.hearing.AppUtils
import com.media.hearmoon.R
import navigation.Screen
import presentation.viewmodel.BillingViewModel
import presentation.viewmodel.MainViewModel

@Composable
fun PremiumScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    billingViewModel: BillingViewModel
) {
    // Back leaves the screen by the same route as the skip action.
    BackHandler(true) {
        navigateAfterStart(mainViewModel, navController)
    }

    val mContext = LocalContext.current
    // activity can be null, and then the purchase callbacks below skip the billing call.
    val activity = with(AppUtils) { mContext.findActivity() }
    val isFirstRun = mainViewModel.isFirstRun()
    val remoteConfig = mainViewModel.remoteConfig
    val remoteStart = remoteConfig.getBoolean("AppStartSkip")
    // Label used before billing data arrives: an AppAndroidUpdate value of 1 picks the
    // start-premium text, and any other value picks the continue text.
    var buttonText = if (remoteConfig.getLong("AppAndroidUpdate") == 1L) {
        stringResource(id = R.string.btn_start_premium)
    } else {
        stringResource(id = R.string.btn_continue)
    }
    // These stay empty until the matching product appears in skuDetails.
    val priceYear = remember { mutableStateOf("") }
    val buttonTitle = remember { mutableStateOf("") }
    val weekPrice = remember { mutableStateOf("") }
    val termsOfUseLink = stringResource(id = R.string.terms_of_use_link)
    val privacyPolicyLink = stringResource(id = R.string.privacy_policy_link)

    val skuDetails = billingViewModel.skuDetails.collectAsState()
    // Null details mean there is no billing data, so both buttons show the unavailable text.
    if (skuDetails.value == null) {
        buttonText = stringResource(id = R.string.purchases_unavailable)
        buttonTitle.value = stringResource(id = R.string.purchases_unavailable)
    }

    // Example: a map holding only the weekly key keeps buttonText at its default, fills the weekly
    // title and price, and leaves priceYear empty. An empty map gives the unavailable text, just
    // as null does.
    skuDetails.value?.let { detailsMap ->
        if (detailsMap.isNotEmpty()) {
            // The annual product replaces the default label with the save-money text and formats
            // its price into priceYear.
            detailsMap["premium_hearmoon_annually"]?.let { details ->
                buttonText = stringResource(id = R.string.btn_save_money)

                priceYear.value = stringResource(
                    id = R.string.price_year,
                    details.price
                )
            }

            detailsMap["premium_hearmoon_weekly"]?.let { details ->
                buttonTitle.value = stringResource(
                    id = if (remoteConfig.getLong("AppAndroidUpdate") == 1L) R.string.btn_start_premium
                    else R.string.btn_continue
                )

                weekPrice.value = stringResource(
                    id = R.string.price_week,
                    details.price
                )
            }
        } else {
            buttonText = stringResource(id = R.string.purchases_unavailable)
            buttonTitle.value = stringResource(id = R.string.purchases_unavailable)
        }
    }

    val isPremium = billingViewModel.isPremium.collectAsState()
    val isPremiumPurchase = remember { mutableStateOf(false) }

    // A successful purchase call sets the flag to true, and a purchase result changes isPremium;
    // both relaunch this effect. It clears the flag and leaves the screen once the user is premium.
    LaunchedEffect(key1 = isPremiumPurchase.value, key2 = isPremium.value) {
        isPremiumPurchase.value = false
        if (isPremium.value == true) navigateAfterStart(mainViewModel, navController)
    }

    PremiumContent(
        isPremium = remoteStart,
        btnYearTitle = buttonText,
        priceYear.value,
        buttonTitle.value,
        weekPrice.value,
        { navigateAfterStart(mainViewModel, navController) },
        {
            // The flag is raised only when an activity exists and purchase returns true. The
            // annual callback below follows the same path.
            activity?.let { act ->
                if (billingViewModel.purchase(act, "premium_hearmoon_weekly")) {
                    isPremiumPurchase.value = true
                }
            }
        },
        {
            activity?.let { act ->
                if (billingViewModel.purchase(act, "premium_hearmoon_annually")) {
                    isPremiumPurchase.value = true
                }
            }
        },
        { openLink(mContext, termsOfUseLink) },
        { openLink(mContext, privacyPolicyLink) },
        isFirstRun,
        isPremiumPurchase.value
    )
}

/**
 * Chooses where to go after this screen from isFirstRun, the AppAndroidReview remote value, and
 * the sp_first_start and sp_need_review preferences, which count as true when unset.
 */
fun navigateAfterStart(mainViewModel: MainViewModel, navController: NavController) {
    val isFirstRun = mainViewModel.isFirstRun()
    val remoteConfig = mainViewModel.remoteConfig
    val prefs = mainViewModel.prefs
    val route: String
    val builder: NavOptionsBuilder.() -> Unit

    // Example: on a first run with AppAndroidReview set to 1 and sp_need_review unset, the user
    // goes to Review and Premium is popped off the back stack.
    if (isFirstRun && remoteConfig.getLong("AppAndroidReview").toInt() == 1
        && prefs.getBoolean("sp_need_review", true)
    ) {
        // first run, app in review and review still needed
        route = Screen.Review.route
        builder = NavigateWithPopUp
    } else if (!mainViewModel.isFirstRun() && prefs.getBoolean("sp_first_start", true)
        && remoteConfig.getLong("AppAndroidReview").toInt() == 2
        && prefs.getBoolean("sp_need_review", true)
    ) {
        // first start, show review if needed
        route = Screen.Review.route
        // The second Review case: not a first run, sp_first_start still true, and AppAndroidReview
        // set to 2.
        builder = NavigateOnFirstStart
    } else {
        // not the first start: just go back
        if (!prefs.getBoolean("sp_first_start", true)) {
            // When sp_first_start is false, the previous destination is shown again and navigate
            // is skipped.
            navController.popBackStack()
            return
        }
        // Example: with sp_first_start unset and no Review case matched, HearingAid opens.
        route = Screen.HearingAid.route
        builder = NavigateAction
    }

    navController.navigate(route, builder)
}

fun openLink(context: Context, link: String) {
    try {
        // An ACTION_VIEW intent lets whichever app handles the link's URI scheme open it.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught here; it shows the install_browser_app message as a
        // long toast.
        Toast.makeText(context, context.getString(R.string.install_browser_app), Toast.LENGTH_LONG)
            .show()
    }
}
