/*
 * Callback that does nothing, passed as the settings screen's denied-permission handler.
 */
package app.settings.listeners

object NoOpDeniedAction : () -> Unit {
    override fun invoke() {}
}
