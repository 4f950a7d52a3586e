package unnamed

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Whether a list of preset font sizes is known to hold only sp sizes in ascending order. VALID lists
 * are used as given; the others are filtered and sorted first.
 */
enum class SuggestedFontSizesStatus { VALID, INVALID, UNKNOWN }

/**
 * One line of [text], in the largest font size from [maxTextSize] down to [minTextSize] at which it
 * fits the space it is given.
 */
@Composable
fun AutoResizeText(
    text: String,
    minTextSize: TextUnit,
    maxTextSize: TextUnit,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        AutoSizeTextContent(
            color = Color.Unspecified,
            textStyle = style,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = TextUnit.Unspecified,
            textDecoration = null,
            alignment = Alignment.Center,
            scaleFactor = 1f,
            minFontSize = minTextSize,
            maxFontSize = maxTextSize,
            stepSize = TextUnit.Unspecified,
            text = AnnotatedString(text),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            minLines = 1,
            inlineContent = emptyMap(),
            onTextLayout = {},
            sizesStatus = SuggestedFontSizesStatus.UNKNOWN,
            sizes = emptyList(),
        ).invoke(this)
    }
}

/**
 * The largest of [sizes] (ascending, each made a font size by [toSp]) at which [hasOverflow] is false,
 * found by binary search; the smallest size when none fits.
 */
fun findFittingSize(
    sizes: IntProgression,
    toSp: (Int) -> TextUnit,
    hasOverflow: (TextUnit) -> Boolean,
): TextUnit {
    val candidates = sizes.toList()
    if (candidates.isEmpty()) return TextUnit.Unspecified
    var low = 0
    var high = candidates.lastIndex
    var best = 0
    while (low <= high) {
        val mid = (low + high) / 2
        if (hasOverflow(toSp(candidates[mid]))) {
            high = mid - 1
        } else {
            best = mid
            low = mid + 1
        }
    }
    return toSp(candidates[best])
}
