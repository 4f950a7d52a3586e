/*
 * Shared onboarding UI pieces: a pill-shaped text button for skipping and a centered title, both
 * colored from AppColors.primary. They hold no state, and callers pass in the text, the click
 * callback and the flags.
 */
package onboarding

import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * The clickable modifier is attached even when clickable is false, so taps are still taken but the
 * callback is not run. When not highlighted, the button keeps its size and still takes taps while
 * invisible, so the layout around it does not shift.
 */
@Composable
fun OnboardingSkip(
    @StringRes textId: Int = R.string.btn_skip, onButtonClick: () -> Unit,
    clickable: Boolean = true, highlighted: Boolean = true
) {
    // When not highlighted, border and text are drawn transparent
    Box(
        modifier = Modifier
            .clickable(onClick = { if (clickable) onButtonClick() })
            .border(
                1.dp,
                if (highlighted) AppColors.primary.copy(alpha = 0.2f) else Color.Transparent,
                shape = RoundedCornerShape(100.dp)
            )
            .padding(
                start = dimensionResource(R.dimen.padding_big),
                top = dimensionResource(R.dimen.padding_normal),
                end = dimensionResource(R.dimen.padding_big),
                bottom = dimensionResource(R.dimen.padding_normal)
            )
    ) {
        // The label uses primary at 60% alpha and the border uses 20%, so the text reads stronger
        // than its outline.
        Text(
            text = stringResource(textId), color = if (highlighted) AppColors.primary.copy(alpha = 0.6f) else
                Color.Transparent
        )
    }
}


/**
 * Unlike OnboardingSkip, this takes an already resolved string rather than a resource id.
 */
@Composable
fun OnboardingTitle(text: String) {
    Text(
        text = text, style = TextStyle(
            color = AppColors.primary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    )
}
