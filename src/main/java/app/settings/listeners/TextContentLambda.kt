package app.settings.listeners

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/** Composable content lambda that renders a styled [Text]. */
class TextContentLambda(
    private val text: String,
    private val style: TextStyle,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Text and style are fixed at construction; new values need a new instance.
        Text(text = text, style = style)
    }
}
