/*
 * Acts as a predicate over candidate font sizes. It lays out the captured text with the captured
 * style, with the font size replaced by the candidate and line height scaled by the factor. It
 * reports whether that layout exceeds the box constraints or maxLines.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit

/**
 * A function that returns `true` if the text doesn't fit in the constraints
 * when drawn with a text style with the given size, and shrinking is required.
 */
class HasVisualOverflowChecker(
    private val scope: BoxWithConstraintsScope,
    private val text: AnnotatedString,
    private val style: TextStyle,
    private val scaleFactor: Float,
    private val maxLines: Int,
    private val layoutDirection: LayoutDirection,
    private val softWrap: Boolean,
    private val density: Density,
    private val fontFamilyResolver: FontFamily.Resolver,
    private val measurer: TextMeasurer,
) : (TextUnit) -> Boolean {
    override fun invoke(size: TextUnit): Boolean {
        // Uses the box's pixel constraints and a fixed Clip overflow, so ellipsis settings cannot
        // change the answer. hasVisualOverflow is true when the layout is wider or taller than the
        // constraints, or lines beyond maxLines were cut.
        return measurer.measure(
            text = text,
            style = style.copy(
                fontSize = size,
                lineHeight = size * scaleFactor,
            ),
            overflow = TextOverflow.Clip,
            softWrap = softWrap,
            maxLines = maxLines,
            constraints = scope.constraints,
            layoutDirection = layoutDirection,
            density = density,
            fontFamilyResolver = fontFamilyResolver,
        ).hasVisualOverflow
    }
}
