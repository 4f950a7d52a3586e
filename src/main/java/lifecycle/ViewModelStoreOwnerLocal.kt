/*
 * Gives the composition its ViewModelStoreOwner: the value of a private composition local, or,
 * when that is null, the owner found from the hosting View tree.
 */
package lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

internal object ViewModelStoreOwnerLocal {

    private val LocalViewModelStoreOwner = compositionLocalOf<ViewModelStoreOwner?> { null }

    @Composable
    fun currentViewModelStoreOwner() = LocalViewModelStoreOwner.current
        ?: LocalView.current.findViewTreeViewModelStoreOwner()

}
