/*
 * A single shared mapper that returns null for any input.
 */
package app.ui.common

internal object NullMapper : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
