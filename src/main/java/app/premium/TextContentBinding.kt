package app.premium

import androidx.compose.runtime.Composable

internal class TextContentBinding(
    private val iconRes: Int,
    private val text: String
) {
    @Composable
    operator fun invoke() {
        // PremiumItem takes the text first and the iconRes second.
        PremiumItem(text, iconRes)
    }
}
