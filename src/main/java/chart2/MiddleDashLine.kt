/*
 * Draws a horizontal dashed line, 16px dashes with 16px gaps, across the vertical middle of any
 * DrawScope, using the given colour and stroke width; being a (DrawScope) -> Unit, it can be
 * passed wherever such a drawing lambda is expected.
 */
package chart2

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class MiddleDashLine(
    private val color: Color, private val strokeWidth: Float
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        val pathEffect = PathEffect.dashPathEffect(floatArrayOf(16f, 16f))
        scope.drawLine(
            color = color,
            start = Offset(0f, scope.size.height / 2f),
            end = Offset(scope.size.width, scope.size.height / 2f),
            strokeWidth = strokeWidth,
            pathEffect = pathEffect
        )
    }

}
