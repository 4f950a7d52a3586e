/*
 * Wraps an action as a no-argument function that calls it directly.
 */
package app.ui.common

internal class UnitActionAdapter(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
