/*
 * Pairs a tab's label and icon with the composable content it shows.
 */
package app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

data class ImageTabItem(
    val text: String,
    val icon: Painter,
    val screen: @Composable () -> Unit
)
