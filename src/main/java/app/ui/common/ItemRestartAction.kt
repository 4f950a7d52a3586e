package app.ui.common

import androidx.compose.runtime.Composable
import app.recognition.RecognizedText

/**
 * Each invoke redraws RecognizedTextItem with the stored item, enabled flag and index.
 */
internal class ItemRestartAction(
    private val item: RecognizedText,
    private val enabled: Boolean,
    private val index: Int
) {
    @Composable
    operator fun invoke() {
        RecognizedTextItem(item, enabled, index)
    }
}
