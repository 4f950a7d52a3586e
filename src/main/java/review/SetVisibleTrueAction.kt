package review

import androidx.compose.runtime.MutableState

/**
 * Only sets the flag; ReviewScreen's effect performs the navigation once it becomes true.
 */
internal class SetVisibleTrueAction(
    private val visibleState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        visibleState.value = true
    }
}
