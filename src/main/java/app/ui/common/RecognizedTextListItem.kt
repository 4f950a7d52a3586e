/*
 * Renders the RecognizedText at a given position of items with the stored font size; an element of
 * another type makes the cast throw.
 */
package app.ui.common

import androidx.compose.runtime.Composable
import app.recognition.RecognizedText

internal class RecognizedTextListItem(private val fontSize: Int, private val items: List<Any?>, private val enabled: Boolean) {

    @Composable
    operator fun invoke(position: Int) {
        RecognizedTextItem(
            items[position] as RecognizedText,
            !enabled,
            fontSize
        )
    }
}
