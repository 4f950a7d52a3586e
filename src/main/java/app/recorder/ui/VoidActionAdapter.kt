/*
 * Wraps a no-argument action and runs it once per invoke.
 */
package app.recorder.ui

class VoidActionAdapter(private val action: Function0<Unit>) : () -> Unit {

    override fun invoke() {
        action()
    }
}
