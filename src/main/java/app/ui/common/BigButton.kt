/*
 * Draws two full-width, fixed-height tappable buttons, each showing its label in upper case at the
 * centre. BigButton fills a rounded shape with the theme's primary gradient and uses black text.
 * BigButtonWithBorder leaves the inside unfilled, outlines the same rounded shape with a 2 dp
 * accent border, and uses accent text. The caller's modifier comes first in each chain, and the
 * width, height, drawing and click handling are appended after it.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.media.hearmoon.R

@Composable
fun BigButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
) {

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.big_button_height))
            .background(
                brush = Brush.linearGradient(
                    colors = AppColors.primaryGradient
                ),
                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_big_button))
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text.uppercase(),
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun BigButtonWithBorder(
    modifier: Modifier = Modifier,
    onButtonClick: () -> Unit,
    text: String,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.big_button_height))
            .border(
                2.dp,
                AppColors.accent,
                RoundedCornerShape(
                    dimensionResource(R.dimen.corner_big_button)
                )
            )
            .clickable(onClick = onButtonClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text.uppercase(),
            color = AppColors.accent,
            fontWeight = FontWeight.Bold,
        )
    }
}
