/*
 * Stores the given profile as the selection state's value, replacing any earlier selection.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.model.Profile

class SetSelectionState(private val selection: MutableState<Profile?>) : Function1<Profile, Unit> {
    override fun invoke(value: Profile) {
        selection.value = value
    }
}
