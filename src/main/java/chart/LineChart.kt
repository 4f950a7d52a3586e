/*
 * Draws a chart on a Compose Canvas in which each ear's level values become a filled, smoothed
 * curve over a grid of eight frequency labels and level lines from 10 to 100. LineChart derives
 * pixel steps from the canvas size and builds one closed path per ear with createCurvePath, which
 * maps each value through dbToHeight. It then paints the fills, grid, labels and axes in that
 * order, so later strokes sit on top. testedEars chooses which fills appear, and leftFirst chooses
 * which fill covers the other.
 */
package chart

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.res.dimensionResource
import com.media.hearmoon.R
import app.theme.AppColors
import app.model.Profile.TestedEars

@Composable
fun LineChart(
    testedEars: TestedEars,
    dbsLeft: DoubleArray,
    dbsRight: DoubleArray,
    leftFirst: Boolean = true
) {
    val textPaint = Paint().apply {
        color = android.graphics.Color.WHITE
        textSize = 30f
        typeface = Typeface.DEFAULT
        alpha = 127
    }

    val frequencies =
        listOf("125", "250", "500", "1kHz", "2kHz", "3kHz", "4kHz", "8kHz")

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.padding_screen_offset_big))
    ) {

        val MAX_DB = 100
        val STEP_DB = 10

        // Eight labels give seven intervals, so the first sits at x=0 and the last at the right
        // edge; a width of 700 gives an xStep of 100.
        val xStep = size.width / ((frequencies.size - 1).toFloat())
        // A height of 500 gives 5 px per unit, so a shifted value of 100 reaches the top edge.
        val yStep = size.height / MAX_DB

        val pathLeft = createCurvePath(dbsLeft, xStep, yStep, size.width, size.height)
        val pathRight = createCurvePath(dbsRight, xStep, yStep, size.width, size.height)

        val leftGradient = Brush.linearGradient(
            colors = listOf(AppColors.bowEndLeft.copy(alpha = 0.4f), AppColors.bowEndLeft),
            start = Offset(0f, size.height),
            end = Offset(0f, 0f)
        )

        val rightGradient = Brush.linearGradient(
            colors = listOf(AppColors.bowEndRight.copy(alpha = 0.4f), AppColors.bowEndRight),
            start = Offset(0f, size.height),
            end = Offset(0f, 0f)
        )

        // The fill drawn second covers the first where they overlap. ONLY_RIGHT suppresses the
        // left fill, ONLY_LEFT suppresses the right fill, and any other value draws both.
        if (leftFirst) {
            if (testedEars != TestedEars.ONLY_RIGHT) {
                drawPath(
                    path = pathLeft,
                    brush = leftGradient
                )
            }

            if (testedEars != TestedEars.ONLY_LEFT) {
                drawPath(
                    path = pathRight,
                    brush = rightGradient
                )
            }
        } else {
            if (testedEars != TestedEars.ONLY_LEFT) {
                drawPath(
                    path = pathRight,
                    brush = rightGradient
                )
            }

            if (testedEars != TestedEars.ONLY_RIGHT) {
                drawPath(
                    path = pathLeft,
                    brush = leftGradient
                )
            }
        }


        for (i in 0 until frequencies.size) {
            val x = xStep * i

            // No grid line is drawn at i=0 because the y axis is drawn there afterwards.
            if (i > 0) {
                drawLine(
                    color = AppColors.gridColor.copy(alpha = 0.2f),
                    start = Offset(x, 0f),
                    end = Offset(x, size.height)
                )
            }

            // The label is centred on its grid line by shifting it left by half its measured
            // width, and its baseline sits 1.5 text sizes below the chart, inside the padding.
            drawContext.canvas.nativeCanvas.drawText(
                frequencies[i],
                x - textPaint.measureText(frequencies[i]) / 2,
                size.height + textPaint.textSize * 1.5f,
                textPaint
            )

        }

        // Lines go at 10, 20, up to 100; with a height of 500, the line for 50 lands at y=250.
        for (i in STEP_DB..MAX_DB step STEP_DB) {
            drawLine(
                color = Color.LightGray,
                start = Offset(0f, size.height - i * yStep),
                end = Offset(size.width, size.height - i * yStep)
            )

            // The label is placed left of the y axis with a half-text-size gap, and the textSize/3
            // offset roughly centres it on its line.
            drawContext.canvas.nativeCanvas.drawText(
                i.toString(),
                -textPaint.measureText(i.toString()) - textPaint.textSize / 2,
                size.height - i * yStep + textPaint.textSize / 3,
                textPaint
            )
        }

        // x axis
        drawLine(
            color = Color.White,
            start = Offset(0f, size.height),
            end = Offset(size.width, size.height)
        )

        // y axis
        drawLine(
            color = Color.White,
            start = Offset(0f, 0f),
            end = Offset(0f, size.height)
        )

    }
}

/**
 * Starts at the bottom-left corner, rises to the first value, joins successive values with cubic
 * segments and drops to the bottom-right corner, closing a fillable region. An empty array returns
 * an empty path, so nothing is filled.
 */
fun createCurvePath(
    dbs: DoubleArray,
    xStep: Float,
    yStep: Float,
    width: Float,
    height: Float
): Path {
    val path = Path()

    if (dbs.isNotEmpty()) {

        path.moveTo(0f, height)
        path.lineTo(0f, height - yStep * dbToHeight(dbs[0]))

        for (i in 1 until dbs.size) {
            val currentX = xStep * i
            val currentY = height - yStep * dbToHeight(dbs[i])
            val previousY = height - yStep * dbToHeight(dbs[i - 1])
            // Both control points sit at the horizontal midpoint, one at the previous y and one at
            // the current y, so each segment is flat at both ends. With xStep 100, a segment runs
            // from x=0 to x=100 with controls at x=50.
            path.cubicTo(
                currentX - xStep / 2,
                previousY,
                currentX - xStep / 2,
                currentY,
                currentX,
                currentY
            )
        }

        path.lineTo(width, height)
        path.close()

    }

    return path
}

// Shifts the level by 90 dB; non-positive results are clamped to 1
fun dbToHeight(db: Double): Float {
    // For example, -20 becomes 70, drawn 70·yStep above the baseline; values of -90 or lower stay
    // 1 unit up.
    val result = db + 90
    return if (result <= 0) {
        1f
    } else result.toFloat()
}
