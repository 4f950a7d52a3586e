/*
 * Holds a selection flag and a click action, and renders LanguageRadioButton with them when
 * invoked.
 */
package app.ui.common

import androidx.compose.runtime.Composable

internal class LanguageRadioButtonContent(private val onClick: () -> Unit, private val selected: Boolean) {
    @Composable
    operator fun invoke() {
        LanguageRadioButton(selected, onClick)
    }
}
