/*
 * Composable holder that keeps a button's texts, click action and enabled flag, and draws
 * PremiumButton with them.
 */
package app.premium

import androidx.compose.runtime.Composable

internal class PremiumButtonContent(
    private val title: String,
    private val description: String,
    private val actionWeekly: () -> Unit,
    private val isEnabled: Boolean
) {
    @Composable
    operator fun invoke() {
        PremiumButton(title, description, actionWeekly, isEnabled)
    }
}
