/*
 * Sets the held boolean state to true, and repeated calls leave it true.
 */
package app.navigation

import androidx.compose.runtime.MutableState

class SetFlagTrue(
    private val state: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        state.value = true
    }
}
