package ui.hearingtest

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import presentation.viewmodel.MainViewModel

// Draws the test result screen again with the captured arguments
internal class ScreenWrapper(
    private val navController: NavController,
    private val viewModel: MainViewModel
) {
    @Composable
    fun invoke() {
        // Every call passes the same captured controller and view model.
        TestResultScreen(
            navController = navController,
            mainViewModel = viewModel
        )
    }
}
