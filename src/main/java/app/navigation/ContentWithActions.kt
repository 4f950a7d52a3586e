/*
 * Composable wrapper that shows OptionsItem with the dismiss callback, confirm callback and
 * enabled flag it holds.
 */
package app.navigation

import androidx.compose.runtime.Composable

class ContentWithActions(
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val enabled: Boolean
) {
    @Composable
    fun invoke() {
        OptionsItem(onDismiss, onConfirm, enabled)
    }
}
