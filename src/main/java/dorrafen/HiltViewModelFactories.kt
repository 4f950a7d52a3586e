@file:JvmName("HiltViewModelFactories")

package dorrafen

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.di.BaseApplication

/**
 * Returns the app's view model factory for an owner that provides a default factory,
 * or null for any other owner.
 */
@Composable
fun hiltViewModelFactory(owner: ViewModelStoreOwner): ViewModelProvider.Factory? {
    // Only owners that have a default factory get one. The context must unwrap to an activity, or
    // the call throws.
    if (owner is HasDefaultViewModelProviderFactory) {
        val context = LocalContext.current
        val activity = context.unwrapOrNull<ComponentActivity>()
            ?: error("Expected an activity context for creating a HiltViewModelFactory but instead found: $context")
        return (activity.application as BaseApplication).component.createFactory()
    }

    return null
}

/** Walks the chain of context wrappers until a context of type [T] is found. */
internal inline fun <reified T> Context.unwrapOrNull(): T? {
    var ctx: Context = this
    // Only ContextWrapper instances are tested against T. The walk ends at the first context that
    // is not one and returns null.
    while (ctx is ContextWrapper) {
        if (ctx is T) return ctx
        ctx = ctx.baseContext
    }
    return null
}
