/*
 * Shows a three-page onboarding flow with a skip control at the top, a swipeable pager, a continue
 * button whose description follows the current page, and terms and privacy links at the bottom.
 * The pager and the button share one pager state, so swiping and pressing continue move the same
 * page index. Skipping and finishing the last page both end the flow through onSkip.
 */
package onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.premium.PremiumButton
import app.theme.AppColors
import com.media.hearmoon.R
import kotlinx.coroutines.launch

@Composable
fun OnboardingContent(
    onSkip: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        // Skip button at top right
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = dimensionResource(id = R.dimen.padding_big),
                    end = dimensionResource(id = R.dimen.padding_big_double),
                    bottom = 0.dp
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            OnboardingSkip(onButtonClick = onSkip)
        }

        // Horizontal pager with onboarding pages
        val pagerState = rememberPagerState(
            initialPage = 0,
            initialPageOffsetFraction = 0f,
            pageCount = { 3 }
        )

        // The scope is tied to this composition, so a page animation started by the button is
        // cancelled if the content leaves composition.
        val coroutineScope = rememberCoroutineScope()

        // weight(1f) gives the pager only the height left after the other children are measured,
        // so the skip row, button and links stay on screen.
        Box(modifier = Modifier.fillMaxSize().weight(1f)) {
            // Each page index, 0 to 2, is handed with the pager scope to
            // ComposableSingletons.onboardingContentLambda.
            HorizontalPager(
                state = pagerState
            ) { page ->
                ComposableSingletons.onboardingContentLambda(this, page)
            }
        }

        // Continue/Done button
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_normal)))

        val continueText = stringResource(id = R.string.btn_continue)
        // currentPage indexes onboardingDescriptions directly, so the list needs an entry for
        // every page; on page 1 the button shows onboarding_description_2.
        val description = stringResource(id = onboardingDescriptions[pagerState.currentPage])

        // Page 2 is hard-coded as the last index of the three-page count, so changing the page
        // count means changing this literal too.
        PremiumButton(
            title = continueText,
            description = description,
            onButtonClick = {
                if (pagerState.currentPage == 2) {
                    onSkip()  // Handle process complete on last page
                } else {
                    coroutineScope.launch {
                        // animateScrollToPage suspends until the animation ends, so it must run in
                        // a coroutine; from page 0 it targets page 1.
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                }
            },
        )

        // Terms and Privacy links at bottom
        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_screen_onboarding)))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.padding_screen_onboarding),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.padding_screen_onboarding),
                    bottom = dimensionResource(id = R.dimen.padding_screen_onboarding)
                ),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Both links use the small text size resource, reinterpreted from dp to sp, at 60%
            // opacity.
            Text(
                text = stringResource(id = R.string.terms_of_use),
                style = TextStyle(
                    color = AppColors.Text.copy(alpha = 0.6f),
                    fontSize = dimensionResource(id = R.dimen.text_size_small).value.sp,
                ),
                modifier = Modifier.clickable { onTermsClick() }
            )

            // A 1dp square in the faded text colour sits as a separator between the links, which
            // SpaceAround spreads across the row.
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .height(1.dp)
                    .background(AppColors.Text.copy(alpha = 0.6f))
            )

            Text(
                text = stringResource(id = R.string.privacy_policy),
                style = TextStyle(
                    color = AppColors.Text.copy(alpha = 0.6f),
                    fontSize = dimensionResource(id = R.dimen.text_size_small).value.sp
                ),
                modifier = Modifier.clickable { onPrivacyClick() }
            )
        }
    }
}

/**
 * Entry n describes pager page n, so order matters.
 */
val onboardingDescriptions = listOf(
    R.string.onboarding_description_1,
    R.string.onboarding_description_2,
    R.string.onboarding_description_3
)
