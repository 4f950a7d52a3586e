/*
 * Draws a round toggle whose outline colour shows its state and which adds a filled inner dot when
 * checked. It keeps no state of its own. A tap reports the opposite of the current value, and the
 * look changes only when the caller passes that value back as checked.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import app.theme.AppColors
import com.media.hearmoon.R

@Composable
fun CustomCheckBox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier
            .size(dimensionResource(R.dimen.check_box_size))
            .border(
                width = 3.dp,
                color = if (checked) AppColors.checkedColor else AppColors.uncheckedColor,
                shape = CircleShape
            )
            .clickable { onCheckedChange(!checked) },
        contentAlignment = Alignment.Center
    ) {
        if (checked) {
            // contentAlignment centres the dot inside the outline, and its size comes from a
            // separate dimension resource.
            Box(
                modifier = Modifier
                    .background(AppColors.checkedColor, CircleShape)
                    .size(dimensionResource(R.dimen.check_box_mark))
            )
        }
    }
}
