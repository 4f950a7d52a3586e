/*
 * ConstraintLayout rule that anchors an element to the parent's bottom and stretches its width
 * between the start and end vertical anchors passed in.
 */
package app.premium

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor
import androidx.constraintlayout.compose.Dimension

internal class VerticalChainLambda(
    private val start: VerticalAnchor,
    private val end: VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(start)
        scope.end.linkTo(end)
        scope.width = Dimension.fillToConstraints
    }
}
