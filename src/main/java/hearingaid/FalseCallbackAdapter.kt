/*
 * Function object that calls the wrapped Boolean callback with false on each invocation.
 */
package hearingaid

class FalseCallbackAdapter(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(false)
    }
}
