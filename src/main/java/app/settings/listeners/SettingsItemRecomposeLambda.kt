/*
 * Wraps a SubscriptionsItem call in a composable lambda object that holds the title, price, trial
 * flag and click handler, so the item can be passed as content and rendered later.
 */
package app.settings.listeners

import androidx.compose.runtime.Composable

/** Composable content lambda that renders a subscription item. */
internal class SettingsItemRecomposeLambda(
    private val title: String,
    private val price: String,
    private val isTrial: Boolean,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SubscriptionsItem(
            title = title,
            price = price,
            onClick = onClick,
            isTrial = isTrial,
        )
    }
}
