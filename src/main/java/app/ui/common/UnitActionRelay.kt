/*
 * Forwards each invocation to the wrapped Function0 action and returns nothing.
 */
package app.ui.common

internal class UnitActionRelay(private val action: Function0<Unit>) : Function0<Unit> {

    override fun invoke() {
        action.invoke()
    }
}
