/*
 * A Function0 that passes each call on to the wrapped callback.
 */
package app.navigation

class InvokeCallback(
    private val action: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        action.invoke()
    }
}
