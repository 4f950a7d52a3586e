package unnamed

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit

/**
 * A function that converts pixels to scale-independent pixels.
 */
class DensityToSpConverter(
    private val density: Density
) : (Int) -> TextUnit {
    /**
     * Treats the Int as pixels. The sp result depends on this density's font scale.
     */
    override fun invoke(value: Int): TextUnit = with(density) { value.toSp() }
}
