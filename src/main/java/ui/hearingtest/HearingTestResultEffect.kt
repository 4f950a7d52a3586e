package ui.hearingtest

import androidx.navigation.NavController
import app.model.Profile
import navigation.Screen
import presentation.viewmodel.MainViewModel

// Once a result profile is available, select it and open the result screen
internal fun HearingTestResultEffect(
    profileState: androidx.compose.runtime.State<Profile?>,
    viewModel: MainViewModel,
    navController: NavController
) {
    val profile = profileState.value
    // While the result is null nothing happens. The profile is selected first, so it is already
    // set when navigation starts.
    if (profile != null) {
        viewModel.selectedProfile.value = profile
        navController.navigate(
            Screen.TestResult.route,
            NavigateWithPopUpResult
        )
    }
}
