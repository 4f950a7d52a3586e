package unnamed

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

/**
 * The app's plain one-style text (the gain slider's thumb label).
 */
@Composable
fun AppText(
    modifier: Modifier,
    text: String,
    color: Color,
    fontSize: TextUnit,
    maxLines: Int,
) {
    Text(text = text, modifier = modifier, color = color, fontSize = fontSize, maxLines = maxLines)
}
