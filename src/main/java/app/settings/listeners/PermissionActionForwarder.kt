/*
 * Wraps a no-argument callback and runs it whenever this is invoked.
 */
package app.settings.listeners

class PermissionActionForwarder(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
