/*
 * Draws a recorded waveform for playback as thin rounded bars, one per sample and 4 dp apart. The
 * bars slide left across the canvas as progress grows.
 */
package app.recorder.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.theme.AppColors

@Composable
fun PlayerVisualizer(progress: Long, samples: List<Byte> = emptyList()) {
    // Copied once per record's samples, so another record's waveform replaces this one.
    val data = remember(samples) { samples.toList() }

    val density = LocalDensity.current
    val step = with(density) { 4.dp.toPx() }

    Canvas(
        modifier = Modifier.fillMaxSize()
    ) {
        val w = size.width
        val h = size.height

        val strokeWidth = with(density) { 2.dp.toPx() }
        val radius = with(density) { 1.dp.toPx() }

        // Integer division moves the waveform in whole steps: progress 250 gives a shift of 2
        // steps.
        val shift = progress / 100 * step

        for (i in data.indices) {
            val v = data[i]
            // Bar i is centred at w + i·step − shift, so with that shift bar 2 is centred on the
            // right edge and bar 3 is still skipped.
            val x = i * step + (w - shift) - strokeWidth / 2
            // Skip bars outside the visible area
            if (x + strokeWidth < 0f || x > w) continue

            // Each sample unit is 2 dp, clamped to half the height. The rectangle's edges fall at
            // h/2 + sizePx and h/2 − sizePx, so at density 1 a sample of 10 spans 20 px either
            // side of the middle line.
            val sizePx = with(density) { v * 2.dp.toPx() }.coerceIn(-h / 2, h / 2)
            drawRoundRect(
                color = AppColors.waveBar,
                topLeft = Offset(x, h / 2 + sizePx),
                size = Size(strokeWidth, h / 2 - sizePx - (h / 2 + sizePx)),
                cornerRadius = CornerRadius(radius, radius)
            )
        }
    }
}
