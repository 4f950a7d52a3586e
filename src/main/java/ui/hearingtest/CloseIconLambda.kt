package ui.hearingtest

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.theme.AppColors
import com.media.hearmoon.R

// Close icon shown in the bottom sheet before the hearing test
internal object CloseIconLambda {
    /**
     * The neutral tint at 80% opacity replaces the drawable's own colors.
     */
    val instance: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.svg_close_with_circle),
            contentDescription = "",
            tint = AppColors.neutral.copy(alpha = 0.8f)
        )
    }
}
