/*
 * Draws a square level meter inside a ring border: a centre dot and 13 rings of dots around it. A
 * higher level lights more rings outward from the centre, in white over black.
 */
package app.recorder.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun NoiseVisualiser(level: Byte) {
    Canvas(
        modifier = Modifier
            .aspectRatio(1f)
            .border(4.dp, AppColors.outline, CircleShape)
            .padding(4.dp)
            .fillMaxSize()
            .background(AppColors.surface, CircleShape)
    ) {
        val c = center
        val onColor = Color.White
        val offColor = Color.Black

        // 13 concentric rings of dots; rings below the level are lit
        for (circle in 1..13) {
            // Rings are a 26th of the shorter side apart, so ring 13 lies at half that side; a 260
            // px canvas puts rings 10 px apart.
            val r = size.minDimension / 26 * circle
            // Eight dots per ring index (8 on ring 1, 104 on ring 13) keep the gap between
            // neighbouring dots the same on every ring.
            val n = circle * 8
            for (i in 0 until n) {
                val a = 2 * Math.PI / n * i
                val x = cos(a).toFloat() * r + c.x
                val y = sin(a).toFloat() * r + c.y

                // Level 5 lights rings 1 to 4. A negative level leaves every ring dark, and 14 or
                // more lights all 13.
                drawCircle(
                    color = if (level >= 0 && circle < level) onColor else offColor,
                    radius = 4f,
                    center = Offset(x, y)
                )
            }
        }

        // Lit for any level from 0 up.
        drawCircle(
            color = if (level >= 0) onColor else offColor,
            radius = 4f,
            center = c
        )
    }
}
