/*
 * Draws a vertical gain slider: a rounded track with a layered glow, tick marks and a two-tone
 * background, a gradient fill rising from the bottom, and a draggable thumb showing the value as a
 * percentage. The value is clamped to valueRange and turned into a fraction, which sets both the
 * thumb's offset from the top and the fill height within the pixel travel left after the thumb's
 * height. Drag deltas are converted back into range units and reported through onValueChange. The
 * slider keeps no value of its own, so the thumb moves only when the caller passes the new value
 * back in.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.media.hearmoon.R
import app.theme.AppColors

@Composable
fun GainSlider(trackHeightPx: Int, value: Float, onValueChange: (Float) -> Unit, valueRange: ClosedFloatingPointRange<Float> = 0.0f..1.0f) {
    val thumbHeight = 112.dp
    val trackWidth = dimensionResource(R.dimen.gain_track_width)
    val density: Density = LocalDensity.current
    val thumbCorner = dimensionResource(R.dimen.corner_thumb)
    val trackCorner = dimensionResource(R.dimen.corner_track)
    val trackPadding = 4.dp
    val trackModifier =
        Modifier.width(trackWidth).fillMaxHeight().shadow(1.dp, RoundedCornerShape(trackCorner))
            .background(AppColors.trackBackground, RoundedCornerShape(trackCorner))
    // Distance in pixels the thumb can travel along the track
    val travel = trackHeightPx - density.run{ thumbHeight.toPx() }
    val clampedValue: Float = value.coerceIn(valueRange.start, valueRange.endInclusive)
    // Example: range 0..1, value 0.25, trackHeightPx 500 and a 224px thumb at density 2 give a
    // travel of 276, a fraction of 0.25, a thumbTranslation of 207 and a fillSize of 69.
    val fraction: Float = (clampedValue - valueRange.start) / (valueRange.endInclusive - valueRange.start)
    val thumbTranslation = (1.0f - fraction) * travel
    val fillSize = fraction * travel

    Box(modifier = trackModifier) {
        val borderColor = AppColors.trackGlow
        // These six borders are drawn inside the bounds, from 6dp down to 1dp, each at 8% alpha.
        // The outermost pixel is covered by all six layers and the band 5 to 6dp in by only one,
        // so the glow gets denser toward the edge.
        Box(
            modifier = Modifier.matchParentSize()
                .border(6.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner))
        )

        Box(
            modifier = Modifier.matchParentSize()
                .border(5.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner))
        )

        Box(
            modifier = Modifier.matchParentSize()
                .border(4.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner))
        )

        Box(
            modifier = Modifier.matchParentSize()
                .border(3.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner))
        )

        Box(
            modifier = Modifier.matchParentSize()
                .border(2.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner))
        )

        Box(modifier = Modifier.matchParentSize().border(1.dp, borderColor.copy(alpha = 0.08f), RoundedCornerShape(trackCorner)))

        Canvas(Modifier.fillMaxSize()) {
            val tickWidth = size.width / 3f
            // Draws 29 ticks at index times height/30, leaving out the top and bottom edges. With
            // a height of 600, the ticks at 20 through 180 stay fully opaque, since 180 is not
            // above the threshold, and the ticks from 200 to 580 are drawn at 0.3 alpha.
            val tickSpacing = size.height / 30
            val tickColor = AppColors.tickMark
            val strokeWidth = 2.dp.toPx()
            val tickStart = (size.width - tickWidth) / 2
            val dimThreshold = size.height * 0.3f
            for (index in 1..<30) {
                val y = index * tickSpacing
                drawLine(
                    color = tickColor.copy(alpha = if (y > dimThreshold) 0.3f else 1f),
                    start = Offset(tickStart, y),
                    end = Offset(tickStart + tickWidth, y),
                    strokeWidth = strokeWidth,
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxSize().padding(trackPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The upper band takes 30% of the padded height, the same fraction used as the
            // tick-dimming threshold.
            Box(
                modifier = Modifier.fillMaxWidth().fillMaxHeight(0.3f).background(
                    AppColors.trackUpper,
                    shape = RoundedCornerShape(topStart = trackCorner, topEnd = trackCorner),
                ),
            )
            Box(
                modifier = Modifier.fillMaxWidth().fillMaxHeight(1f).background(
                    AppColors.trackLower,
                    shape = RoundedCornerShape(bottomEnd = trackCorner, bottomStart = trackCorner),
                ),
            )
        }

        // The height is fillSize plus thumbHeight, measured from the bottom, so the fill reaches
        // the thumb's top edge. In the example, 69 + 224 = 293px from the bottom meets the thumb
        // top at 207px from the top of a 500px track. At a fraction of 0 the fill only sits behind
        // the thumb.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(density.run { fillSize.toDp() } + thumbHeight)
                .align(alignment = Alignment.BottomStart).padding(trackPadding).background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            AppColors.fillStart,
                            AppColors.fillEnd,
                        ),
                    ), shape = RoundedCornerShape(trackCorner)
                ),
        )

        // The offset moves the thumb down from the top. It reaches the top at fraction 1 and sits
        // travel pixels down at fraction 0.
        Box(
            modifier = Modifier.offset(y = density.run { thumbTranslation.toDp() }).height(thumbHeight)
                .fillMaxWidth().padding(8.dp)
                .shadow(7.dp, RoundedCornerShape(trackCorner)).clip(RoundedCornerShape(thumbCorner))
                .clickable{ }
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            AppColors.thumbStart,
                            AppColors.thumbEnd,
                        ),
                        start = Offset(0.0f, 0.0f),
                        end = Offset(density.run { 72.dp.toPx() }, density.run { 96.dp.toPx() }),
                    )
                ).draggable(
                    orientation = Orientation.Vertical,
                    state = rememberDraggableState {
                        // The drag delta is in pixels and is positive downward. It is subtracted,
                        // so dragging up raises the value. With travel 276, a delta of -27.6 gives
                        // a change of -0.1 and turns 0.25 into 0.35.
                        val percentage = it / travel
                        val change = percentage * (valueRange.endInclusive - valueRange.start)

                        val newValue = (clampedValue - change).coerceIn(valueRange.start, valueRange.endInclusive)
                        // When the value is already at a limit, dragging past it produces the same
                        // clamped value, so nothing is reported. An out-of-range value passed in
                        // is reported once as its clamped form.
                        if (newValue != value) {
                            onValueChange(newValue)
                        }
                    },
                ),
        ) {
            // Exactly 0 shows the uppercased off string. Any other value is multiplied by 100 and
            // truncated regardless of valueRange, so 0.357 shows as 35%.
            val text = if (value == 0.0f) {
                stringResource(R.string.slider_off).uppercase()
            }
            else "${(value * 100f).toInt()}%"

            AppText(
                modifier = Modifier.align(alignment = Alignment.Center),
                text = text,
                color = AppColors.thumbLabel,
                fontSize = 8.sp,
                maxLines = 1,
            )
        }
    }
}
