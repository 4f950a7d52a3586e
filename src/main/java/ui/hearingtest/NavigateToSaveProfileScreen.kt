/*
 * A no-argument callback that pushes the save profile route onto the back stack without any pop
 * options.
 */
package ui.hearingtest

import androidx.navigation.NavController
import navigation.Screen

internal class NavigateToSaveProfileScreen(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.navigate(
            Screen.SaveProfile.route
        )
    }
}
