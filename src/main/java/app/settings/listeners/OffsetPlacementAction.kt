package app.settings.listeners

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToInt

/**
 * Places a placeable at a rounded pixel-snapped offset inside a [Placeable.PlacementScope].
 */
class OffsetPlacementAction(
    private val placeable: Placeable,
    private val offset: Offset,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        // place() takes integer pixels, so each float coordinate goes through roundToInt
        // on its own.
        with(scope) { placeable.place(offset.x.roundToInt(), offset.y.roundToInt()) }
    }
}
