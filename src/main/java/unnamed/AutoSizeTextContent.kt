/*
 * Renders text at a font size picked to fit the enclosing BoxWithConstraints. AutoSizeTextContent
 * holds every text parameter. Invoking it with the box scope does three things: it merges those
 * parameters over the ambient LocalTextStyle, builds a HasVisualOverflowChecker that measures the
 * text at a candidate size against the box constraints, and passes candidates plus that checker to
 * findFittingSize. Candidates come from the supplied size list when it is usable. Otherwise they
 * come from a pixel progression between the clamped minimum and maximum font sizes. The chosen
 * size sets both fontSize and lineHeight of the final Text, exactly as the checker measured it.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.takeOrElse
import kotlin.math.min

/**
 * A plain holder of parameters; all work happens in invoke, which must run during composition
 * because it reads composition locals and calls remember.
 */
class AutoSizeTextContent(
    private val color: Color,
    private val textStyle: TextStyle,
    private val fontStyle: FontStyle?,
    private val fontWeight: FontWeight?,
    private val fontFamily: FontFamily?,
    private val letterSpacing: TextUnit,
    private val textDecoration: TextDecoration?,
    private val alignment: Alignment,
    private val scaleFactor: Float,
    private val minFontSize: TextUnit,
    private val maxFontSize: TextUnit,
    private val stepSize: TextUnit,
    private val text: AnnotatedString,
    private val overflow: TextOverflow,
    private val softWrap: Boolean,
    private val maxLines: Int,
    private val minLines: Int,
    private val inlineContent: Map<String, InlineTextContent>,
    private val onTextLayout: (TextLayoutResult) -> Unit,
    private val sizesStatus: SuggestedFontSizesStatus,
    private val sizes: List<TextUnit>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Explicit arguments replace textStyle fields only when they are specified: non-null, or
        // not Unspecified for color and letterSpacing. The merged style is then added over
        // LocalTextStyle, so its specified values win over the ambient ones.
        val style = LocalTextStyle.current + textStyle.copy(
            color = color.takeOrElse { textStyle.color },
            fontWeight = fontWeight ?: textStyle.fontWeight,
            fontStyle = fontStyle ?: textStyle.fontStyle,
            fontFamily = fontFamily ?: textStyle.fontFamily,
            letterSpacing = letterSpacing.takeOrElse { textStyle.letterSpacing },
            textDecoration = textDecoration ?: textStyle.textDecoration,
            textAlign = when (alignment) {
                // Only the horizontal part of the nine preset alignments matters, e.g.
                // Alignment.BottomEnd gives TextAlign.End; any other Alignment instance gives
                // TextAlign.Unspecified.
                Alignment.TopStart, Alignment.CenterStart, Alignment.BottomStart -> TextAlign.Start
                Alignment.TopCenter, Alignment.Center, Alignment.BottomCenter -> TextAlign.Center
                Alignment.TopEnd, Alignment.CenterEnd, Alignment.BottomEnd -> TextAlign.End
                else -> TextAlign.Unspecified
            },
        )
        val layoutDirection = LocalLayoutDirection.current
        val density = LocalDensity.current
        val fontFamilyResolver = LocalFontFamilyResolver.current
        val measurer = rememberTextMeasurer()
        // Line height is fontSize times this factor, so values below 1, NaN or infinity fall back
        // to 1. For example 0.8 becomes 1 while 1.2 is kept.
        val actualScaleFactor = if (scaleFactor.isInfinite() || scaleFactor.isNaN() || scaleFactor < 1f) 1f else scaleFactor
        // The checker receives the same style and factor that the final Text uses, so a size
        // judged to fit is drawn the same way.
        val checker = HasVisualOverflowChecker(
            scope = scope,
            text = text,
            style = style,
            scaleFactor = actualScaleFactor,
            maxLines = maxLines,
            layoutDirection = layoutDirection,
            softWrap = softWrap,
            density = density,
            fontFamilyResolver = fontFamilyResolver,
            measurer = measurer,
        )
        // With VALID status the list is used as given, without filtering or sorting.
        val actualSizes = when {
            sizesStatus == SuggestedFontSizesStatus.VALID -> sizes
            else -> remember(sizes) {
                // Non-sp entries are dropped and the rest sorted ascending, e.g. [20.sp, 1.em,
                // 12.sp] becomes [12.sp, 20.sp]. An empty result becomes null, which sends control
                // to the computed-range branch.
                sizes.filter { it.isSp }.ifEmpty { null }?.sortedBy { it.value }
            }
        }
        // Without usable preset sizes, candidates are derived from the box size and the font size bounds.
        val actualFontSize = actualSizes?.let { findFittingSize(0..it.size - 1, SizeListLookup(it), checker) } ?: run {
            val width = scope.maxWidth
            val height = scope.maxHeight
            val size = DpSize(width, height)
            // The upper bound is in pixels and never exceeds the shorter box side. With density 2
            // and a 150dp by 40dp box, min is 80px; a maxFontSize of 60.sp (120px) is clamped to
            // 80, and a non-sp maxFontSize yields 80 directly.
            val maximum = remember(maxFontSize, size, density) {
                val constraints = with(density) { IntSize(size.width.roundToPx(), size.height.roundToPx()) }
                val min = min(constraints.width, constraints.height)
                maxFontSize
                    .takeIf { it.isSp }
                    ?.let { with(density) { it.roundToPx() }.coerceIn(0..min) }
                    ?: min
            }
            // The lower bound is clamped into 0..maximum and defaults to 0, so a 10.sp minimum at
            // density 2 gives 20px.
            val minimum = remember(minFontSize, maximum, density) {
                minFontSize
                    .takeIf { it.isSp }
                    ?.let { with(density) { it.roundToPx() }.coerceIn(0..maximum) }
                    ?: 0
            }
            // The step is kept between 1 and the span (or 1 when the span is 0), so the
            // progression below never gets a zero step, which Kotlin rejects. Example: span 80 -
            // 20 = 60 with a stepSize of 4.sp gives 8px.
            val step = remember(stepSize, minimum, maximum, density) {
                stepSize
                    .takeIf { it.isSp }
                    ?.let { with(density) { it.roundToPx() }.coerceIn(1, (maximum - minimum).coerceAtLeast(1)) }
                    ?: 1
            }
            // The progression may stop short of the maximum: 20..80 step 8 yields 20, 28, ..., 76,
            // so 80 itself is never tried.
            val sizes: IntProgression = remember(minimum, maximum, step) { minimum..maximum step step }
            // Pixel candidates are converted back to sp with the current density before the
            // checker measures them.
            val toSp: (Int) -> TextUnit = remember(density) { DensityToSpConverter(density) }
            // This branch mirrors the list branch: both give findFittingSize integer positions
            // plus a function turning a position into a TextUnit, here pixels via the converter
            // instead of indices via SizeListLookup.
            findFittingSize(sizes, toSp, checker)
        }
        // The caller's overflow applies only here; the checker always measures with Clip. With
        // 16.sp and a factor of 1.2, lineHeight becomes 19.2.sp.
        Text(
            text = text,
            style = style.copy(
                fontSize = actualFontSize,
                lineHeight = actualFontSize * actualScaleFactor,
            ),
            overflow = overflow,
            softWrap = softWrap,
            maxLines = maxLines,
            minLines = minLines,
            inlineContent = inlineContent,
            onTextLayout = onTextLayout,
        )
    }
}
