/*
 * Handles the save tap: copies the chosen icon index and typed name from Compose state into the
 * view model's selected profile, with a numbered default name as fallback, then starts the save in
 * the background and opens Hearing Aid.
 */
package ui.hearingtest

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.Screen
import presentation.viewmodel.MainViewModel
import presentation.viewmodel.SaveProfileCoroutine

// On save: store icon and name on the selected profile, start saving it and open the Hearing Aid screen
internal class SaveProfileAction(
    private val viewModel: MainViewModel,
    private val navController: NavController,
    private val selectedIndexState: androidx.compose.runtime.MutableState<Int>,
    private val nameState: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val chosenIcon = selectedIndexState.value
        // If no profile is selected, the safe call skips this write.
        viewModel.selectedProfile.value?.iconIndex = chosenIcon
        val inputName = nameState.value
        val hasName = inputName.isNotEmpty()
        val profileState = viewModel.selectedProfile
        if (hasName && viewModel.isNameAvailable(inputName)) {
            profileState.value?.name = inputName
        } else {
            // Empty or taken name: use the first free "Profile N"
            profileState.value?.name = "Profile 1"
            var index = 1
            var nameFree = (profileState.value?.name ?: "").let { viewModel.isNameAvailable(it) }
            // Example: with "Profile 1" and "Profile 2" taken, index goes to 2 then 3 and the loop
            // stops on "Profile 3".
            while (!nameFree) {
                index = index + 1
                profileState.value?.name = "Profile $index"
                val currentName = profileState.value?.name ?: ""
                nameFree = viewModel.isNameAvailable(currentName)
            }
        }
        // Launched on the IO dispatcher in viewModelScope; the navigation below does not wait for
        // the save.
        viewModel.viewModelScope.launch(Dispatchers.IO) { SaveProfileCoroutine(viewModel).save() }
        navController.navigate(
            Screen.HearingAid.route,
            ReplaceHearingAidEntry
        )
    }
}
