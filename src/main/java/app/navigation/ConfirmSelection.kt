/*
 * Pairs the selected profile with the picked one, stores the pair in the view model, then
 * navigates to the compare graph, removing the compare screen from the back stack.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.model.Profile
import navigation.Screen
import presentation.viewmodel.MainViewModel

class ConfirmSelection(
    private val pickedState: MutableState<Profile?>,
    private val viewModel: MainViewModel,
    private val navController: NavController,
    private val selectedProfileState: State<Profile?>
) : Function0<Unit> {
    override fun invoke() {
        val picked = pickedState.value
        // With no picked profile, the call does nothing.
        if (picked != null) {
            val pair = selectedProfileState.value to picked
            // The pair is stored before navigating, so it is already in place when the compare
            // graph opens.
            viewModel.pendingPair.value = pair
            navController.navigate(Screen.CompareGraph.route, NavigateWithPopUp)
        }
    }
}
