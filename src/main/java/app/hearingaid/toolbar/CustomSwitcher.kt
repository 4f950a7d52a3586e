/*
 * Draws a vertical two-position switch: a rounded track with fixed icons near each end and a
 * gradient thumb the user drags up or down. The thumb's vertical pixel offset is the only local
 * state. It starts from the checked flag, moves with drag deltas, and on release snaps to the
 * nearer end, which reports the new value through onCheckedChange. Offset zero means checked with
 * the thumb at the top, and full travel means unchecked at the bottom. Dragging works only when
 * enabled is true.
 */
package app.hearingaid.toolbar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import com.media.hearmoon.R
import app.theme.AppColors

@Composable
fun CustomSwitcher(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onDragStarted: () -> Unit,
    leftIcon: Int,
    topIcon: Int,
    rightIcon: Int,
    bottomIcon: Int,
    enabled: Boolean = false
) {
    val density = LocalDensity.current

    val widthDp = dimensionResource(R.dimen.big_switcher_w)
    val heightDp = dimensionResource(R.dimen.big_switcher_h)
    val iconSize = 104.dp
    val pointSize = 16.dp

    val cornerBig = dimensionResource(R.dimen.corner_track)
    val cornerSmall = dimensionResource(R.dimen.corner_thumb)

    // Travel is the track height minus the thumb height, kept in pixels because drag deltas arrive
    // in pixels; for example, a 240dp track gives 136dp of travel.
    val travelPx = with(density) { (heightDp.toPx() - iconSize.toPx()) }

    // Keyed on checked, so a new value from the caller rebuilds the state at the matching end and
    // drops any leftover drag position. travelPx is not a key, so a size change alone keeps the
    // old offset.
    val dragOffsetPx = remember(checked) {
        mutableStateOf(if (checked) 0f else travelPx)
    }

    // Settles the thumb at the nearer end and reports the resulting state.
    fun snapToSettled(currentOffset: Float) {
        // A release past the midpoint counts as unchecked. With 136dp of travel, stopping at 70dp
        // goes to the bottom, and exactly 68dp goes to the top. The offset is also set here so the
        // thumb settles even when the caller keeps the same checked value.
        if (currentOffset > travelPx / 2f) {
            onCheckedChange(false)
            dragOffsetPx.value = travelPx
        } else {
            onCheckedChange(true)
            dragOffsetPx.value = 0f
        }
    }

    // Clamping keeps the thumb inside the track however far the finger moves.
    val draggableState = rememberDraggableState { delta ->
        dragOffsetPx.value = (dragOffsetPx.value + delta).coerceIn(0f, travelPx)
    }

    Box(
        modifier = Modifier
            .width(widthDp)
            .height(heightDp)
            .shadow(
                elevation = 1.dp,
                shape = RoundedCornerShape(cornerBig)
            )
            .background(
                color = AppColors.trackBackground,
                shape = RoundedCornerShape(cornerBig)
            )
    ) {
        // These three borders of 3, 2 and 1dp at low alpha are drawn inside the track and overlap,
        // so the outermost ring is tinted three times and the tint fades inward.
        Box(
            modifier = Modifier
                .matchParentSize()
                .border(
                    width = 3.dp,
                    color = AppColors.trackBorder.copy(alpha = 0.08f),
                    shape = RoundedCornerShape(cornerBig)
                )
        )

        Box(
            modifier = Modifier
                .matchParentSize()
                .border(
                    width = 2.dp,
                    color = AppColors.trackBorder.copy(alpha = 0.08f),
                    shape = RoundedCornerShape(cornerBig)
                )
        )

        Box(
            modifier = Modifier
                .matchParentSize()
                .border(
                    width = 1.dp,
                    color = AppColors.trackBorder.copy(alpha = 0.08f),
                    shape = RoundedCornerShape(cornerBig)
                )
        )

        // The padding is half the thumb height minus half the dot size, which is 44dp from each
        // end with the current sizes.
        Image(
            painter = painterResource(topIcon),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = iconSize / 2 - pointSize / 2)
        )
        Image(
            painter = painterResource(bottomIcon),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = iconSize / 2 - pointSize / 2)
        )

        // The thumb is a full-width box of the icon height, shifted down by the drag offset
        // converted back to dp. Its gradient runs from the top-left corner toward a point 72dp
        // across and 96dp down.
        Box(
            modifier = Modifier
                .offset(y = with(density) { dragOffsetPx.value.toDp() })
                .height(iconSize)
                .fillMaxWidth()
                .padding(all = dimensionResource(R.dimen.padding_small))
                .shadow(
                    elevation = 7.dp,
                    shape = RoundedCornerShape(cornerBig)
                )
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            AppColors.thumbGradientStart,
                            AppColors.thumbGradientEnd
                        ),
                        start = Offset(0f, 0f),
                        end = with(density) { Offset(72.dp.toPx(), 96.dp.toPx()) }
                    ),
                    shape = RoundedCornerShape(cornerSmall)
                )
                .clickable(
                    onClick = {}
                )
                .draggable(
                    state = draggableState,
                    enabled = enabled,
                    orientation = Orientation.Vertical,
                    onDragStarted = { onDragStarted() },
                    onDragStopped = { snapToSettled(dragOffsetPx.value) }
                )
        ) {
            // The offset is compared against exactly zero, so leftIcon appears only at rest at the
            // top, and rightIcon appears at every other offset, including mid-drag.
            Image(
                painter = painterResource(if (dragOffsetPx.value == 0f) leftIcon else rightIcon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
            )

            // The dot sits at the thumb's bottom centre, raised by its own 16dp size.
            Image(
                painter = painterResource(R.drawable.svg_point),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = -pointSize)
            )
        }
    }
}
