/*
 * Writes each given text, null included, into the held MutableState.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState

class TextStateUpdater(private val state: MutableState<String?>) : Function1<String?, Unit> {

    override fun invoke(text: String?) {
        state.value = text
    }
}
