/*
 * A shared callback that does nothing when it is invoked.
 */
package app.navigation

object NoOpPlaceholderAction : () -> Unit {

    override fun invoke() {
    }
}
