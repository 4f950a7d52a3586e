/*
 * ConstraintLayout rule that places an element inside ref1 with a 12 dp inset on every side.
 */
package app.premium

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SpacedConstraintsLambda(private val ref1: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(ref1.top, margin = 12.dp)
        scope.bottom.linkTo(ref1.bottom, margin = 12.dp)
        scope.start.linkTo(ref1.start, margin = 12.dp)
        scope.end.linkTo(ref1.end, margin = 12.dp)
        // Fill-to-constraints makes the element as large as ref1 minus the margins; for example, a
        // ref1 200 dp wide gives a width of 176 dp.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
