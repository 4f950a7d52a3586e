/*
 * Passes the argument's Float value to the callback; a non-Number argument throws
 * ClassCastException.
 */
package hearingaid

class FloatCallbackAdapter(private val callback: (Float) -> Unit) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        callback((arg as Number).toFloat())
    }
}
