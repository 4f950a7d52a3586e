package app.player2

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density
import unnamed.GainSlider

/**
 * The player's gain slider, its track as tall as the space the player gives it.
 */
@Composable
fun BoxWithConstraintsScope.PlayerGainSlider(
    density: Density,
    gain: Float,
    onSetOutputGain: (Float) -> Unit
) {
    GainSlider(trackHeightPx = constraints.maxHeight, value = gain, onValueChange = onSetOutputGain)
}
