package app.navigation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavController
import presentation.viewmodel.MainViewModel

class CompareContentRecomposeLambda(
    val changedBits: Int,
    val navigator: NavController,
    val mainViewModel: MainViewModel,
) : (Composer, Int) -> Unit {

    /**
     * The incoming changed value is not used.
     */
    override fun invoke(composer: Composer, changed: Int) {

        // Sets the lowest bit of the stored flags before forwarding them to compareGraphScreen.
        compareGraphScreen(updateChangedFlags(changedBits or 1), composer, navigator, mainViewModel)
    }
}
