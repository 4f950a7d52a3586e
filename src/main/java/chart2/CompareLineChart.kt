/*
 * Draws a Compose chart that compares two hearing profiles: each ear's dB values for the main
 * profile as solid curves and for the secondary profile as dashed curves, coloured by left or
 * right ear. The values are laid out over eight frequency columns and a 0–100 dB grid. Pixel steps
 * per column and per dB come from the canvas size, and buildCurvePath turns each DoubleArray into
 * a smooth path using those steps and dbToHeight. An ear is skipped per profile according to its
 * TestedEars value. Axis labels are drawn with a native Paint on the native canvas.
 */
package chart2

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import android.graphics.Paint
import android.graphics.Typeface
import app.theme.AppColors
import chart.dbToHeight
import com.media.hearmoon.R
import app.model.Profile

@Composable
fun CompareLineChart(
    testedEarsMain: Profile.TestedEars,
    testedEarsSecondary: Profile.TestedEars,
    dbsLeftMain: DoubleArray,
    dbsLeftSecondary: DoubleArray,
    dbsRightMain: DoubleArray,
    dbsRightSecondary: DoubleArray
) {

    // A native Paint is needed because labels go through nativeCanvas; textSize is in pixels, and
    // alpha 127 makes the white text about half transparent.
    val textPaint = Paint().apply {
        color = android.graphics.Color.WHITE
        textSize = 30f
        typeface = Typeface.DEFAULT
        alpha = 127
    }

    // Converts 2dp to pixels with the current density, so lines keep the same visual thickness on
    // any screen.
    val strokeWidth = with(LocalDensity.current) { 2.dp.toPx() }
    // Dashes of 10px with 10px gaps mark the secondary profile's curves.
    val dashPathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)

    val maxPower = 100 // Max positive dB
    val minPower = 0 // Min dB
    val frequencyLabels = listOf("125", "250", "500", "1kHz", "2kHz", "3kHz", "4kHz", "8kHz")

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.padding_screen_offset_big))
    ) {

        val chartWidth = size.width
        val chartHeight = size.height

        // Calculate step sizes
        val stepX = chartWidth / (frequencyLabels.size - 1)
        // Eight labels give seven gaps, so on a 700px wide canvas the columns are 100px apart and
        // the last label sits on the right edge; stepY is pixels per dB, e.g. 5px on a 500px tall
        // canvas.
        val stepY = chartHeight / (maxPower - minPower)

        // All four paths are built even if some are not drawn below.
        val pathMainLeft = buildCurvePath(dbsLeftMain, stepX, stepY, chartHeight)
        val pathMainRight = buildCurvePath(dbsRightMain, stepX, stepY, chartHeight)

        val pathSecondaryLeft = buildCurvePath(dbsLeftSecondary, stepX, stepY, chartHeight)
        val pathSecondaryRight = buildCurvePath(dbsRightSecondary, stepX, stepY, chartHeight)

        // Draw data lines
        val mainStroke = Stroke(width = strokeWidth)
        val secondaryStroke = Stroke(width = strokeWidth, pathEffect = dashPathEffect)

        // ONLY_RIGHT hides the left curve and any other value draws it; the checks below apply the
        // same rule to the right ear and to the secondary profile.
        if (testedEarsMain != Profile.TestedEars.ONLY_RIGHT) {
            drawPath(pathMainLeft, AppColors.chartLeft, style = mainStroke)
        }
        if (testedEarsMain != Profile.TestedEars.ONLY_LEFT) {
            drawPath(pathMainRight, AppColors.chartRight, style = mainStroke)
        }
        if (testedEarsSecondary != Profile.TestedEars.ONLY_RIGHT) {
            drawPath(pathSecondaryLeft, AppColors.chartLeft, style = secondaryStroke)
        }
        if (testedEarsSecondary != Profile.TestedEars.ONLY_LEFT) {
            drawPath(pathSecondaryRight, AppColors.chartRight, style = secondaryStroke)
        }

        // X Axis
        for (i in frequencyLabels.indices) {
            val x = i * stepX

            // No grid line at i = 0, where the Y axis is drawn at the end.
            if (i > 0) {
                drawLine(
                    color = AppColors.chartGrid.copy(alpha = 0.2f),
                    start = Offset(x, 0f),
                    end = Offset(x, chartHeight)
                )
            }

            drawContext.canvas.nativeCanvas.apply {

                val label = frequencyLabels[i]
                val labelWidth = textPaint.measureText(frequencyLabels[i])
                // Centres the label under its column; the baseline sits 1.5 text sizes below the
                // chart, inside the screen padding.
                val labelX = x - labelWidth / 2

                drawText(label, labelX, chartHeight + (textPaint.textSize * 1.5f), textPaint)
            }
        }

        // Y Axis
        for (power in 10..maxPower step 10) {
            // y counts down from the top, so higher dB is drawn higher; with stepY 5 on a 500px
            // canvas, power 40 lands at y = 300.
            val y = chartHeight - stepY * power

            // Draw Grid Line
            drawLine(
                color = Color.LightGray,
                start = Offset(0f, y),
                end = Offset(chartWidth, y)
            )

            // Draw Label
            drawContext.canvas.nativeCanvas.apply {
                val label = "$power"
                // The negated width places the text fully left of the Y axis, with half a text
                // size (15px) of gap.
                val labelWidth = -textPaint.measureText(label)
                val labelX = labelWidth - textPaint.textSize / 2
                // Shifting the baseline down by a third of the text size roughly centres the
                // digits on the grid line.
                val labelY = y + textPaint.textSize / 3
                drawText(label, labelX, labelY, textPaint)
            }
        }

        // Draw axes
        drawLine(Color.White, Offset(0f, chartHeight), Offset(chartWidth, chartHeight)) // X

        drawLine(Color.White, Offset(0f,0f), Offset(0f, chartHeight)) // Y

    }

}

/**
 * Places the point for value i at x = i * stepX, with y equal to height minus stepY times
 * dbToHeight of the value. Each segment is a cubic whose two control points share the midpoint x,
 * the first at the previous y and the second at the current y, so the curve leaves and enters each
 * point horizontally. An empty array gives an empty path.
 */
private fun buildCurvePath(
    data: DoubleArray,
    stepX: Float,
    stepY: Float,
    height: Float
): Path {
    val path = Path()

    if (data.isEmpty()) {
        return path
    }

    path.moveTo(0f, height - (stepY * dbToHeight(data[0])))

    // For i = 1 with stepX 100, both control points sit at x = 50 and the segment ends at x = 100.
    for (i in data.indices.drop(1)) {
        path.cubicTo(
            x1 = (i - 0.5f) * stepX,
            y1 = height - (stepY * dbToHeight(data[i - 1])),
            x2 = (i - 0.5f) * stepX,
            y2 = height - (stepY * dbToHeight(data[i])),
            x3 = i * stepX,
            y3 = height - (stepY * dbToHeight(data[i])),
        )
    }

    return path
}
