package app.settings.listeners

/**
 * Singleton no-op action; serves as the requester's granted callback, so granting has no effect.
 */
object NoOpAction : () -> Unit {
    /**
     * One shared object, so every use is the same reference.
     */
    override fun invoke() {
        // Intentional no-op
    }
}
