/*
 * Sets the wrapped Boolean state to true each time it is invoked.
 */
package review

import androidx.compose.runtime.MutableState

class SetTrueAction(
    private val flag: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        flag.value = true
    }
}
