package chart2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

/**
 * Restart lambda that recomposes SecondaryLine with the saved arguments.
 */
class SecondaryLineUpdate(
    private val width: Float, private val color: Color, private val changed: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, force: Int) {
        // Color is passed before width, opposite to the constructor order. Setting bit 0 of the
        // changed flags forces the call to run.
        SecondaryLine(color, width, composer, updateChangedFlags(changed or 1))
    }

}
