package onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.premium.openLink
import com.media.hearmoon.R
import navigation.Screen

/** The first run's three pages; skipping or finishing them opens the paywall, and onboarding leaves the back stack. */
@Composable
fun OnboardingScreen(navController: NavController) {
    val context = LocalContext.current
    val termsOfUseLink = stringResource(id = R.string.terms_of_use_link)
    val privacyPolicyLink = stringResource(id = R.string.privacy_policy_link)
    OnboardingContent(
        onSkip = { navController.navigate(Screen.Premium.route, NavigateWithPopUp) },
        onTermsClick = { openLink(context, termsOfUseLink) },
        onPrivacyClick = { openLink(context, privacyPolicyLink) }
    )
}
