/*
 * Draws a horizontal knob-style slider in which the thumb stays fixed at the centre and a strip of
 * tick marks slides beneath it as the user drags. Knob keeps the ticks' scroll offset in
 * remembered state. It sets that offset once from value on first layout, then updates it from drag
 * deltas and reports the mapped value through onValueChange. drawTicks paints the ticks at that
 * offset. ScaleValueText centres the label on the thumb circle, using the point that the thumb
 * canvas records while drawing.
 */
package app.settings.listeners

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import com.media.hearmoon.R

/**
 * value is read only at the first layout, so later changes to it do not move the ticks. Only drags
 * move them, and only while active.
 */
@Composable
fun Knob(
    active: Boolean,
    valueText: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f
) {
    // 状态变量
    val thumbSize = 24.dp
    // Set once the tick offset has been initialised from value, so later layout passes keep the
    // dragged position instead of resetting it.
    var changed by remember { mutableStateOf(false) }
    val trackThickness = dimensionResource(R.dimen.gain_track_width)
    val strokeWidth = 1.dp

    // trackWidth is the inner width after padding. thumbOffsetX runs from 0, with the range start
    // under the thumb, to trackWidth, with the range end under it.
    var trackWidth by remember { mutableStateOf(0f) }
    var thumbOffsetX by remember { mutableStateOf(0f) }
    var thumbCenter by remember { mutableStateOf(Offset.Zero) }

    // 颜色配置
    val equalizerColor = if (active) AppColors.accent else AppColors.accent.copy(0.5f)
    val scaleColor = if (active) AppColors.accent.copy(0.2f) else AppColors.accent.copy(0.1f)
    val backgroundColor = if (active) AppColors.activeTrackBackground else AppColors.inactiveTrackBackground

    val cornerRadius = dimensionResource(R.dimen.corner_thumb)
    // 外层控件 (Track)
    Box(
        modifier = Modifier
            .height(trackThickness)
            .fillMaxWidth()
            .background(backgroundColor, RoundedCornerShape(cornerRadius))
            .padding(dimensionResource(R.dimen.padding_normal))
            .onGloballyPositioned { coordinates ->
                trackWidth = coordinates.size.width.toFloat()
                // 首次布局时按当前值定位刻度偏移
                if (!changed) {
                    // Example: with range 0..1, value 0.25 and a 200 px track, ratio is 0.25 and
                    // the offset is 50.
                    val ratio =
                        (value - valueRange.start) / (valueRange.endInclusive - valueRange.start)

                    thumbOffsetX = trackWidth * ratio
                    changed = true
                }
            }
            .draggable(
                    state = rememberDraggableState { delta ->
                    val newOffset = (thumbOffsetX - delta).coerceIn(0f, trackWidth)
                    // The delta is subtracted, so dragging left raises the offset and the value.
                    // Example: offset 50 on a 200 px track with a -20 px drag gives 70, which maps
                    // to value 0.35 in 0..1.
                    val newValue = (valueRange.start +
                            (valueRange.endInclusive - valueRange.start) *
                            (newOffset / trackWidth)
                    ).coerceIn(valueRange)
                    thumbOffsetX = newOffset
                    onValueChange(newValue)
                },
                orientation = Orientation.Horizontal,
                enabled = active
            )
    ) {
        // 刻度 (Ticks)
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(0.dp))
        ) {
            // Each tick has a fixed length of height / 2.4 and is drawn up from the bottom edge.
            val arcRadius = size.height / 2.4f
            // 29 gaps make the middle 30 ticks span exactly the track width. Tick 0 then sits at
            // the centre for the range start, and tick 29 for the range end.
            val delta = trackWidth / 29

            val arcStartY = size.height - arcRadius
            // Three runs of 30 ticks, at indexes -30..-1, 0..29 and 30..59. Only the middle run,
            // which covers the value range, uses the strong colour. The outer runs fill the space
            // past either end when the strip is scrolled to a limit.
            drawTicks(this, 30, -30, delta, arcStartY, arcRadius, scaleColor, strokeWidth.toPx(), thumbOffsetX, trackWidth)
            drawTicks(this, 30, 0, delta, arcStartY, arcRadius, equalizerColor, strokeWidth.toPx(), thumbOffsetX, trackWidth)
            drawTicks(this, 30, 30, delta, arcStartY, arcRadius, scaleColor, strokeWidth.toPx(), thumbOffsetX, trackWidth)
        }

        // Thumb
        Box(modifier = Modifier
            .align(Alignment.Center)
            .width(thumbSize)
            .fillMaxHeight()) {
            Canvas(modifier = Modifier.fillMaxSize())
            {
                val thumbRadius = (thumbSize / 2).toPx()
                val thumbCenterX = size.width / 2
                // Recorded during drawing so the label can be centred in the circle. It is
                // Offset.Zero until the first draw, and writing this state makes the label lay out
                // again.
                thumbCenter = Offset(thumbCenterX, thumbRadius)
                // The stem runs from the bottom up to the circle's lower edge, at twice the
                // radius.
                drawLine(
                    start = Offset(thumbCenterX, size.height),
                    end = Offset(thumbCenterX, thumbRadius + thumbRadius),
                    strokeWidth = strokeWidth.toPx(),
                    color = equalizerColor,
                )
                drawCircle(
                    color = equalizerColor,
                    center = Offset(thumbCenterX, thumbRadius),
                    radius = thumbRadius,
                    style = Stroke(width = strokeWidth.toPx())
                )
            }
            ScaleValueText(equalizerColor, valueText, thumbCenter)
        }
    }
}

/**
 * Draws count vertical lines at indexes start until start + count. Index i lands at trackWidth / 2
 * + i * step - thumbOffsetX, so every tick shifts left as the offset grows. Example: with step 10,
 * offset 50 and width 290, tick 5 sits at 145, under the thumb.
 */
fun drawTicks(
    drawScope: DrawScope,
    count: Int,
    start: Int,
    step: Float,
    y: Float,
    length: Float,
    color: Color,
    strokeWidth: Float,
    thumbOffsetX: Float,
    trackWidth: Float,
) {
    for(i in start..<start + count) {
        val x = trackWidth / 2 + (i * step - thumbOffsetX)
        drawScope.drawLine(
            color = color,
            start = Offset(x, y),
            end = Offset(x, y + length),
            strokeWidth = strokeWidth
        )
    }
}

/**
 * Sizes the layout to the measured text, then places the text shifted by center minus half its
 * size, so its middle lands on center. The subcomposition is keyed by valueText.
 */
@Composable
fun ScaleValueText(color: Color, valueText: String, center: Offset) {
    SubcomposeLayout { constraints ->
        val style = TextStyle(color = color, fontSize = 10.sp)
        val textMeasurable = subcompose(valueText) {
            Text(text = valueText, style = style)
        }.first()

        // Empty Constraints leave the text unbounded, so a long label is not wrapped to the
        // thumb's 24 dp width.
        val textPlaceable = textMeasurable.measure(Constraints())

        // 文本以 center 为中心
        val x = center.x - (textPlaceable.width / 2f)
        val y = center.y - (textPlaceable.height / 2f)

        layout(textPlaceable.width, textPlaceable.height) {
            textPlaceable.place(Offset(x, y).round())
        }
    }
}
