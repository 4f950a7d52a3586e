/*
 * Holds a composable that draws the localized profile name hint, upper-cased, in the neutral color
 * at 20% alpha, sized from a dimension resource.
 */
package ui.hearingtest

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

// Upper-case hint text of the profile name field
internal object ProfileNameHintLambda {
    /**
     * The dimension's numeric dp value is reused as sp, so a 16dp dimension becomes 16sp text.
     */
    val instance: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.profile_name_hint).uppercase(),
            style = TextStyle(
                color = AppColors.neutral.copy(alpha = 0.2f),
                fontSize = dimensionResource(R.dimen.text_size_normal).value.sp
            )
        )
    }
}
