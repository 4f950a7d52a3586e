/*
 * Function object that runs the wrapped action each time it is invoked.
 */
package hearingaid

class ActionDelegate(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
