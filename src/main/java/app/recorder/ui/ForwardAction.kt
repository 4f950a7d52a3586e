/*
 * Forwards each invocation to the wrapped callback, adding no state or logic.
 */
package app.recorder.ui

class ForwardAction(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
