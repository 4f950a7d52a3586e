/*
 * Each invoke sets the held boolean state to true; repeated calls leave it true.
 */
package app.recorder.ui

import androidx.compose.runtime.MutableState

class SetTrueAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
