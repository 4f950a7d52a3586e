/*
 * Shared no-argument callback that does nothing when invoked.
 */
package app.premium

internal object EmptyActionLambda : () -> Unit {
    override fun invoke() {
    }
}
