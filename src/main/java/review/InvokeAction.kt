/*
 * Wraps a zero-argument action and runs it on each invocation.
 */
package review

internal class InvokeAction(
    private val action: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() {
        action()
    }
}
