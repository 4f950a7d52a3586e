/*
 * Wraps a no-argument callback as a function object that runs it once on each invoke.
 */
package app.recorder.ui

class DelegateAction(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
