/*
 * Callback that writes each received text into the given Compose state.
 */
package ui.hearingtest

internal class SetNameStateAction(private val nameState: androidx.compose.runtime.MutableState<String>) :
    (String) -> Unit {
    override fun invoke(text: String) {
        nameState.value = text
    }
}
