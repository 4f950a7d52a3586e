/*
 * A function object whose invoke calls the stored callback once per call.
 */
package app.recorder.ui

class InvokeAction(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
