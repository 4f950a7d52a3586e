@file:JvmName("HiltViewModelFactories")

package dorrafen

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.a1_2
import androidx.lifecycle.j_2
import w8.c_2

/**
 * Returns a Hilt view model factory for an owner that provides a default factory,
 * or null for any other owner.
 */
@Composable
fun hiltViewModelFactory(owner: a1_2): c_2? {
    // Only owners of type j_2 get a factory. The delegate factory comes from the owner, and the
    // context must unwrap to b.j_2, or the call throws.
    if (owner is j_2) {
        val context = LocalContext.current
        val delegateFactory = owner.c()
        val activity = context.unwrapOrNull<b.j_2>()
            ?: error("Expected an activity context for creating a HiltViewModelFactory but instead found: $context")
        return c_2.c(activity, delegateFactory)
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
