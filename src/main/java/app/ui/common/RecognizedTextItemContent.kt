package app.ui.common

import androidx.compose.runtime.Composable
import app.recognition.RecognizedText

/**
 * Each invoke redraws RecognizedTextItem with the stored item, enabled flag and fontSize.
 */
internal class RecognizedTextItemContent(
    private val item: RecognizedText,
    private val enabled: Boolean,
    private val fontSize: Int
) {
    @Composable
    operator fun invoke() {
        RecognizedTextItem(item, enabled, fontSize)
    }
}
