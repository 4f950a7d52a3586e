package ui.hearingtest

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import presentation.viewmodel.MainViewModel

// Draws the save profile screen again with the captured arguments
internal class ScreenContentWrapper(
    private val navController: NavController,
    private val viewModel: MainViewModel
) {
    @Composable
    fun invoke() {
        // Named arguments, so reordering them here cannot swap their values.
        SaveProfileScreen(
            navController = navController,
            mainViewModel = viewModel
        )
    }
}
