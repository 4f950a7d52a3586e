/*
 * Captures a selection flag, a title and a click action, and renders RecognizerLanguageItem with
 * them each time it is invoked.
 */
package app.ui.common

import androidx.compose.runtime.Composable

internal class RecognizerLanguageItemContent(
    private val selected: Boolean,
    private val title: String,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        RecognizerLanguageItem(selected, title, onClick)
    }
}
