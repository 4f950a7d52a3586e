/*
 * Passes the text state's current value to onValueChange, but when that value is blank, such as "
 * ", passes the shared default reference's element, read at call time.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

class DefaultedTextSubmitAction(
    private val defaultValue: Ref.ObjectRef<String>,
    private val onValueChange: (String) -> Unit,
    private val textState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val value = textState.value
        onValueChange(if (value.isBlank()) {
            defaultValue.element
        } else {
            value
        })
    }
}
