/*
 * Draws a toolbar outline with three round buttons onto a Compose canvas. While drawing, it also
 * stores each button's hit rectangle in shared MutableState so a tap handler can read it. All
 * sizes derive from the canvas width: the outer two buttons share one scaled size, and the middle
 * button uses the other. The outline is a closed path whose lower edge bends around each button
 * via toolbarAddCurve; it is filled first as an offset shadow, then with a vertical gradient. Each
 * button is then drawn as a tinted oval, offset according to its pressed flag, with its icon on
 * top.
 */
package app.hearingaid.toolbar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/**
 * The scales are fractions of the canvas width, so 0.15 on a 1000 px wide canvas gives a 150 × 150
 * px button. The instance itself is the DrawScope lambda.
 */
class ToolbarCanvasDrawer(
    private val firstIconScale: Double,
    private val secondIconScale: Double,
    private val firstButtonBounds: MutableState<Rect>,
    private val secondButtonBounds: MutableState<Rect>,
    private val thirdButtonBounds: MutableState<Rect>,
    private val firstIcon: Painter,
    private val firstButtonPressed: MutableState<Boolean>,
    private val secondIcon: Painter,
    private val secondButtonPressed: MutableState<Boolean>,
    private val thirdIcon: Painter,
    private val thirdButtonPressed: MutableState<Boolean>
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(scope: androidx.compose.ui.graphics.drawscope.DrawScope) {
        with(scope) {
            // Padding is 3% of the width, which is 30 px on a 1000 px canvas.
            val defaultPadding = size.width * 0.03f
            val firstButtonSize = Size(
                (size.width * firstIconScale).toFloat(),
                (size.width * firstIconScale).toFloat()
            )
            val secondButtonSize = Size(
                (size.width * secondIconScale).toFloat(),
                (size.width * secondIconScale).toFloat()
            )

            // Bounds are rewritten on every draw, so presses are tested against the layout of the
            // most recent frame.
            firstButtonBounds.value = Rect(
                Offset(defaultPadding, 0f),
                firstButtonSize
            )
            // The middle button is centred horizontally: with a 200 px button on a 1000 px canvas,
            // the left edge is 500 − 100 = 400.
            secondButtonBounds.value = Rect(
                Offset(
                    center.x - (secondButtonSize.width / 2),
                    0f
                ),
                secondButtonSize
            )
            // The third button mirrors the first and reuses its size: 1000 − 150 − 30 = 820.
            thirdButtonBounds.value = Rect(
                Offset(
                    size.width - firstButtonSize.width - defaultPadding,
                    0f
                ),
                firstButtonSize
            )

            // The outline's depth follows the first button's height, not the canvas height, while
            // the gradient below spans the full canvas height.
            val height = firstButtonSize.height
            // notchHeight scales every curve amount; a 200 px middle button gives 40.
            val notchHeight = secondButtonSize.height / 5f
            val corner1 = Offset(0f, 0f)
            // Corners 2 and 9 stop half a padding above the bottom, so the first and last curves
            // round off the outer corners.
            val corner2 = Offset(0f, height - defaultPadding * 0.5f)
            val corner3 = Offset(defaultPadding, height)
            val corner4 = Offset(defaultPadding + firstButtonSize.width, height)
            // Corners 5 and 6 sit one padding outside the middle button: 370 and 630 in the
            // example.
            val corner5 = Offset(
                (center.x - (secondButtonSize.width / 2) - defaultPadding),
                height
            )
            val corner6 = Offset(
                center.x + (secondButtonSize.width / 2) + defaultPadding,
                height
            )
            val corner7 = Offset(
                size.width - defaultPadding - firstButtonSize.width,
                height
            )
            val corner8 = Offset(size.width - defaultPadding, height)
            val corner9 = Offset(size.width, height - defaultPadding * 0.5f)
            val corner10 = Offset(size.width, 0f)

            val path = Path().apply {
                moveTo(corner1.x, corner1.y)
                lineTo(corner2.x, corner2.y)
                // Each curve starts where the previous one ended, so these calls must stay in this
                // order for the outline to stay continuous. The signed amounts differ per span,
                // and the middle span gets the largest, −2 × notchHeight, which is −80 in the
                // example.
                toolbarAddCurve(this, corner2, corner3, notchHeight * 0.1f)
                toolbarAddCurve(this, corner3, corner4, -notchHeight * 0.8f)
                toolbarAddCurve(this, corner4, corner5, notchHeight * 0.5f)
                toolbarAddCurve(this, corner5, corner6, -notchHeight * 2f)
                toolbarAddCurve(this, corner6, corner7, notchHeight * 0.5f)
                toolbarAddCurve(this, corner7, corner8, -notchHeight * 0.8f)
                toolbarAddCurve(this, corner8, corner9, notchHeight * 0.1f)
                // This runs up the right side to the top-right corner, and close() returns along
                // the top edge.
                lineTo(corner10.x, corner10.y)
                close()
            }

            // Shadow
            drawContext.transform.translate(0f, 3.dp.toPx())
            // The transform is shifted 3 dp down before this fill and back by the same amount
            // after it, so only the shadow is offset. Dropping the undo would shift everything
            // drawn later.
            drawPath(path, AppColors.baseColor.copy(alpha = 0.1f))
            drawContext.transform.translate(-0f, -3.dp.toPx())

            // Background gradient
            drawPath(
                path,
                brush = androidx.compose.ui.graphics.Brush.linearGradient(
                    colors = AppColors.gradientColors,
                    start = Offset(size.width / 2f, 0f),
                    end = Offset(size.width / 2f, size.height)
                )
            )

            // First icon with pressed effect
            translate(left = firstButtonBounds.value.left, top = defaultPadding / 3f) {
                // The oval's offset grows from 3 to 6 raw pixels while the button is held, so it
                // appears to sink.
                val pressedOffset = if (firstButtonPressed.value) 6f else 3f
                drawOval(
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        colors = listOf(
                            AppColors.baseColor.copy(alpha = 0.2f),
                            AppColors.baseColor.copy(alpha = 0.1f)
                        )
                    ),
                    topLeft = Offset(pressedOffset, pressedOffset),
                    size = firstButtonSize
                )
                // The icon is drawn after the oval at the same translated origin, so it sits on
                // top of it.
                with(firstIcon) {
                    draw(size = firstButtonSize)
                }
            }

            // Second icon with pressed effect
            translate(left = secondButtonBounds.value.left, top = 4.dp.toPx()) {
                // Unlike the outer buttons, the middle one is placed 4 dp from the top rather than
                // a third of the padding.
                val pressedOffset = if (secondButtonPressed.value) 6f else 3f
                drawOval(
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        colors = listOf(
                            AppColors.baseColor.copy(alpha = 0.2f),
                            AppColors.baseColor.copy(alpha = 0.1f)
                        )
                    ),
                    topLeft = Offset(pressedOffset, pressedOffset),
                    size = secondButtonSize
                )
                with(secondIcon) {
                    draw(size = secondButtonSize)
                }
            }

            // Third icon with pressed effect
            translate(left = thirdButtonBounds.value.left, top = defaultPadding / 3f) {
                // The pressed flag is read on each draw, so a change from the tap handler shows up
                // on the next redraw.
                val pressedOffset = if (thirdButtonPressed.value) 6f else 3f
                drawOval(
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        colors = listOf(
                            AppColors.baseColor.copy(alpha = 0.2f),
                            AppColors.baseColor.copy(alpha = 0.1f)
                        )
                    ),
                    topLeft = Offset(pressedOffset, pressedOffset),
                    size = firstButtonSize
                )
                // The icon uses the first button's size, matching the rectangle stored in
                // thirdButtonBounds.
                with(thirdIcon) {
                    draw(size = firstButtonSize)
                }
            }
        }
    }
}
