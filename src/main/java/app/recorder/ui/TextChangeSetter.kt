/*
 * A text-change callback that stores each new string in the held state, replacing the old value.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState

class TextChangeSetter(
    private val state: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        state.value = it
    }
}
