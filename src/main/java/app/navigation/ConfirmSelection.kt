package app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.model.Profile
import navigation.Screen
import presentation.viewmodel.MainViewModel

class ConfirmSelection(
    private val selectedState: MutableState<Profile?>,
    private val viewModel: MainViewModel,
    private val navController: NavController,
    private val currentState: State<Profile?>
) : Function0<Unit> {
    override fun invoke() {
        val version = selectedState.value
        // A null selection does nothing: no pair is stored and no navigation happens.
        if (version != null) {
            val pair = currentState.value to version
            // Stored before navigating; the first element may be null.
            viewModel.pendingPair.value = pair
            navController.navigate(Screen.CompareGraph.route, NavigateWithPopUp)
        }
    }
}
