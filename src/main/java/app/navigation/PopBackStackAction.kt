/*
 * A callback that pops the given NavController's back stack, ignoring the returned result.
 */
package app.navigation

import androidx.navigation.NavController

class PopBackStackAction(
    val navigator: NavController,
) : () -> Unit {

    override fun invoke() {
        navigator.popBackStack()
    }
}
