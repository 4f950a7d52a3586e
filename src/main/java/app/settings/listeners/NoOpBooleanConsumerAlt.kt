/*
 * Boolean callback that ignores its argument and does nothing.
 */
package app.settings.listeners

object NoOpBooleanConsumerAlt: (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
