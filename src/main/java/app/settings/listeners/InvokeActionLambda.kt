package app.settings.listeners

/**
 * Forwards to the wrapped parameterless action.
 */
class InvokeActionLambda(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Adds no behavior; exceptions from the wrapped action propagate unchanged.
        action()
    }
}
