/*
 * A callback that does nothing, passed where a dismiss action is expected.
 */
package app.navigation

object NoOpDismissAction : () -> Unit {

    override fun invoke() {
    }
}
