/*
 * A callback that does nothing, used where an action is required.
 */
package app.navigation

object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
