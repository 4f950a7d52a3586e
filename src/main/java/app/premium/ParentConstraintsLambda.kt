/*
 * ConstraintLayout rule that links all four edges to the parent, so the element is centred at its
 * own size.
 */
package app.premium

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentConstraintsLambda : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
