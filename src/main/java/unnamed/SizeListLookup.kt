/*
 * Maps an index to the preset size at that position; out-of-range indices throw.
 */
package unnamed

import androidx.compose.ui.unit.TextUnit

class SizeListLookup(
    private val sizes: List<TextUnit>,
) : (Int) -> TextUnit {
    override fun invoke(index: Int): TextUnit = sizes[index]
}
