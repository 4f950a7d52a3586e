package app.settings.listeners

import androidx.compose.runtime.Composable

/** Composable content lambda that renders a settings title row. */
internal class SettingsToggleRecomposeLambda(
    private val iconRes: Int,
    private val label: String,
    private val checked: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // checked is fixed at construction, so later changes need a new instance.
        SettingsItem(iconRes = iconRes, title = label, checked = checked, showSwitch = true)
    }
}
