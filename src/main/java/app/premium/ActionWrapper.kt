/*
 * Holds a no-argument action and runs it on each invoke call.
 */
package app.premium

internal class ActionWrapper(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
