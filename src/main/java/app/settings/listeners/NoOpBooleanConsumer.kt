package app.settings.listeners

// no-op boolean consumer
object NoOpBooleanConsumer: (Boolean) -> Unit {
    /**
     * Ignores every value; fits wherever a toggle callback is required.
     */
    override fun invoke(value: Boolean) {
    }
}
