/*
 * Builds a speech-bubble outline with rounded corners and a triangular arrow pointing up from the
 * top centre. The body starts at y equal to arrowHeight, so the arrow fits inside the bounds.
 */
package app.navigation

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class SpeechBubbleShape(val arrowHeight: Dp, val arrowWidth: Dp, val cornerRadius: Dp) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {

        // translate dp to px
        val arrowHeightPx = with(density) { arrowHeight.toPx() }
        val arrowWidthPx = with(density) { arrowWidth.toPx() }
        val cornerRadiusPx = with(density) { cornerRadius.toPx() }

        // The path runs clockwise, starting on the left edge just below the top-left corner.
        val path = Path().apply {
            // draw border radius start top left arc
            moveTo(0f, arrowHeightPx + cornerRadiusPx)
            // Corners are quadratic curves whose control point is the box corner, which
            // approximates a round arc.
            quadraticBezierTo(
                0f, arrowHeightPx,
                cornerRadiusPx, arrowHeightPx
            )

            // draw arrow
            lineTo(size.width / 2 - arrowWidthPx / 2, arrowHeightPx)
            lineTo(size.width / 2, 0f)
            lineTo(size.width / 2 + arrowWidthPx / 2, arrowHeightPx)

            // draw border radius arc
            lineTo(size.width - cornerRadiusPx, arrowHeightPx)
            quadraticBezierTo(
                size.width, arrowHeightPx,
                size.width, arrowHeightPx + cornerRadiusPx
            )

            // draw border radius bottom right arc
            lineTo(size.width, size.height - cornerRadiusPx)
            quadraticBezierTo(
                size.width, size.height,
                size.width - cornerRadiusPx, size.height
            )

            // draw border radius bottom left arc
            lineTo((cornerRadiusPx), size.height)
            quadraticBezierTo(
                0f, size.height,
                0f, size.height - cornerRadiusPx
            )
            // Closing the path draws the left edge back up to the start point.
            close()
        }
        // A generic outline is needed because the shape is not a plain or rounded rectangle.
        return Outline.Generic(path)
    }
}
