package app.settings.listeners

/**
 * Singleton no-op action.
 */
object NoOpAction : () -> Unit {
    /**
     * One shared object, so every use is the same reference.
     */
    override fun invoke() {
        // Intentional no-op
    }
}
