/*
 * Shared callback taking an Int that ignores its argument and does nothing.
 */
package app.premium

internal object IntNoOpLambda : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
