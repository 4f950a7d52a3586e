/*
 * Click handler that sets the shared done flag to true, ending the review.
 */
package review

import androidx.compose.runtime.MutableState

internal class SetDoneAction(
    private val done: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        done.value = true
    }
}
