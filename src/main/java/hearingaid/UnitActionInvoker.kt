/*
 * Function object that invokes the wrapped action once per call.
 */
package hearingaid

class UnitActionInvoker(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
