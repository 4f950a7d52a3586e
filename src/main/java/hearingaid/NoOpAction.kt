/*
 * Shared singleton action whose invocation does nothing.
 */
package hearingaid

object NoOpAction : () -> Unit {
    override fun invoke() {
        // No operation
    }
}
