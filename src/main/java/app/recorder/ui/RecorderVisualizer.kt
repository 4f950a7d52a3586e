/*
 * Draws a live waveform while recording, one bar per sample, 4 dp apart and starting from the
 * right edge. The canvas measures its width into a bar capacity. One effect reloads the bar list
 * from the given samples whenever the capacity or the samples change. A second effect pushes each
 * new reading in at the front and trims the list to the capacity.
 */
package app.recorder.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.theme.AppColors

@Composable
fun RecorderVisualizer(sample: Byte, samples: List<Byte> = emptyList()) {
    // Created once and filled from the samples of the first composition; later sample lists arrive
    // only through the effect keyed on capacity.
    val data = remember { mutableStateListOf<Byte>().apply { addAll(samples) } }

    val density = LocalDensity.current
    // Number of bars that fit into the measured width
    var capacity by remember { mutableStateOf(0) }
    val step = with(density) { 4.dp.toPx() }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {
                // A 1080 px wide canvas at 12 px per step holds 90 bars.
                capacity = (it.size.width / step).toInt()
            }
    ) {
        val w = size.width
        val h = size.height

        val strokeWidth = with(density) { 2.dp.toPx() }
        val radius = with(density) { 1.dp.toPx() }

        // Newest sample is drawn at the right edge, older ones move to the left
        for (i in data.indices) {
            val v = data[i]
            val x = w - i * step
            val sizePx = with(density) { v * 2.dp.toPx() }.coerceIn(-h / 2, h / 2)
            drawRoundRect(
                color = AppColors.waveBar,
                topLeft = Offset((x - strokeWidth / 2), h / 2 + sizePx),
                size = Size(strokeWidth, h / 2 - sizePx - (h / 2 + sizePx)),
                cornerRadius = CornerRadius(radius, radius)
            )
        }
    }

    LaunchedEffect(capacity, samples) {
        // Before the first layout the capacity is 0, and takeLast(0) would empty the list, so the
        // initial samples are kept until a width is known.
        if (capacity > 0) {
            data.clear()
            data.addAll(samples.takeLast(capacity))
        }
    }

    // Keyed by value, so two equal readings in a row add only one bar.
    LaunchedEffect(sample) {
        data.add(0, sample)
        // Drops the bar at the highest index, the far left one.
        if (data.size > capacity) {
            data.removeLast()
        }
    }
}
