/*
 * Invoking it sets the wrapped Boolean state to true, every time.
 */
package review

import androidx.compose.runtime.MutableState

class SetTrueOnClickAction(
    private val flag: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        flag.value = true
    }
}
