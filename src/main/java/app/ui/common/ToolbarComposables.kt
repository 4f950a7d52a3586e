/*
 * Holds the close icon, tinted with the theme's icon colour, as a reusable composable lambda that
 * can be passed wherever composable content is expected.
 */
package app.ui.common

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import app.theme.AppColors
import com.media.hearmoon.R

val closeIconLambda: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.svg_close),
        contentDescription = "",
        tint = AppColors.iconTint
    )
}
