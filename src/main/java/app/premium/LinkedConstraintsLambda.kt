/*
 * ConstraintLayout rule that fills the vertical gap from the top of ref1 down to the top of ref2,
 * with the same start and end edges as ref1.
 */
package app.premium

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class LinkedConstraintsLambda(
    private val ref1: ConstrainedLayoutReference,
    private val ref2: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(ref1.top)
        scope.bottom.linkTo(ref2.top)
        scope.start.linkTo(ref1.start)
        scope.end.linkTo(ref1.end)
        // Fill-to-constraints lets the linked anchors, not the content, decide both sizes.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
