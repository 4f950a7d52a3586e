/*
 * Composable holder that shows CompareScreen with the navigation controller and view model it was
 * built with.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import presentation.viewmodel.MainViewModel

class RecomposeContent(
    private val navController: NavController,
    private val viewModel: MainViewModel
) {
    @Composable
    fun invoke() {
        CompareScreen(navController, viewModel)
    }
}
