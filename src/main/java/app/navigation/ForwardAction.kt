/*
 * Wraps a no-argument callback as a Function0 that simply runs it.
 */
package app.navigation

class ForwardAction(
    private val action: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        action.invoke()
    }
}
