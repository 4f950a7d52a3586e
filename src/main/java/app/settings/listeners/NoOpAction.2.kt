package app.settings.listeners

/**
 * Does nothing; serves as the requester's granted callback, so granting has no effect.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {}
}
