/*
 * Keeps one composable pager-page lambda in an object, so the same instance is reused wherever it
 * is passed; it hands each page index to OnboardingPage with normal top padding.
 */
package onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.media.hearmoon.R

object ComposableSingletons {
    val onboardingContentLambda: @Composable PagerScope.(Int) -> Unit =
        { page ->
            OnboardingPage(
                modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_normal)),
                page = page
            )
        }
}
