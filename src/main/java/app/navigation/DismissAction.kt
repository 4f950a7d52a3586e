/*
 * Function object that runs the wrapped action each time it is invoked.
 */
package app.navigation

class DismissAction(
    private val action: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        action.invoke()
    }
}
