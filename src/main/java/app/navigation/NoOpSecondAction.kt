/*
 * A shared callback that does nothing when it is invoked.
 */
package app.navigation

object NoOpSecondAction : () -> Unit {

    override fun invoke() {
    }
}
