// Stand-in for androidx.hilt:hilt-navigation-compose's hiltViewModel(): the served library needs the
// components that Hilt's code generation makes, and this build generates none. The app's view models
// come from its own object graph instead (dorrafen.hiltViewModelFactory).
package androidx.hilt.navigation.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import dorrafen.hiltViewModelFactory

@Composable
inline fun <reified VM : ViewModel> hiltViewModel(): VM {
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    return viewModel(owner, factory = hiltViewModelFactory(owner))
}
