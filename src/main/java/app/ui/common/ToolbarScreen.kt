/*
 * Draws a fixed-height toolbar with a vertical gradient background, a back icon, an upper-cased
 * title and a close icon spread across its width. The gradient is sized from the same dimension
 * resource that sets the box height, so the colour ramp covers exactly the toolbar. The caller
 * supplies the title, one close callback and whether the back arrow is active; enabled defaults to
 * false, so by default only the close icon shows and responds.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * Both buttons call onCloseClick. Only the back button depends on enabled.
 */
@Composable
fun ToolbarContent(
    title: String,
    onCloseClick: () -> Unit,
    enabled: Boolean = false,
) {
    val toolbarHeight = dimensionResource(id = R.dimen.toolbar_height)
    // Brush offsets are in pixels while the resource is in dp, so it is converted with the current
    // density; for example 56dp at density 2.0 gives 112f.
    val heightPx = with(LocalDensity.current) { toolbarHeight.toPx() }
    // Start and end share x = 0, so the colours change only from top to bottom across the toolbar
    // height.
    val gradient = Brush.linearGradient(
        colors = AppColors.toolbarGradient,
        start = Offset(0f, 0f),
        end = Offset(0f, heightPx)
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(gradient)
            .height(toolbarHeight)
    ) {
        // SpaceBetween puts the back button at the left edge and the close button at the right,
        // with the title in the free space between them.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimensionResource(id = R.dimen.padding_big))
        ) {
            // The back button stays in place but is invisible and inert when disabled.
            IconButton(onClick = { if(enabled) onCloseClick() }) {
                // The icon is still laid out when disabled, only tinted transparent, so its slot
                // keeps the same width and the title does not shift when enabled changes.
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.svg_arrow_back),
                    contentDescription = "",
                    tint = if(enabled) AppColors.iconTint else Color.Transparent
                )
            }
            // The title is shown upper-cased in the theme text colour at half alpha.
            Text(
                text = title.uppercase(),
                style = TextStyle(AppColors.textColor.copy(alpha = .5f))
            )
            // This button ignores enabled and calls onCloseClick on every tap.
            IconButton(onClick = { onCloseClick() }) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.svg_close),
                    contentDescription = "",
                    tint = AppColors.iconTint
                )
            }
        }
    }
}
