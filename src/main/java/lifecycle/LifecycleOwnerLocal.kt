package lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner as a1_2
import androidx.lifecycle.findViewTreeViewModelStoreOwner

internal object LifecycleOwnerLocal {

    /**
     * Defaults to null, so without a provider the owner comes from the current view.
     */
    private val LocalLifecycleOwner = compositionLocalOf<a1_2?> { null }

    @Composable
    fun currentLifecycleOwner() = LocalLifecycleOwner.current
        ?: LocalView.current.findViewTreeViewModelStoreOwner()

}
