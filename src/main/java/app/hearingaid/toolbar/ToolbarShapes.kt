package app.hearingaid.toolbar

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

/** Adds a curve from [from] to [to] whose middle bends [depth] pixels down (up when negative). */
fun toolbarAddCurve(path: Path, from: Offset, to: Offset, depth: Float) {
    path.quadraticTo((from.x + to.x) / 2, (from.y + to.y) / 2 + depth, to.x, to.y)
}

/** Whether this point lies inside [bounds]. */
fun Offset.containsOffset(bounds: Rect): Boolean = bounds.contains(this)
