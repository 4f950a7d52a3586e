/*
 * Callback that stores each reported index into the given Compose state.
 */
package ui.hearingtest

internal class SetIndexStateAction(private val indexState: androidx.compose.runtime.MutableState<Int>) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        indexState.value = index
    }
}
