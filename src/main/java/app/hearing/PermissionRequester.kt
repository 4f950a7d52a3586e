package app.hearing

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import c.a_2
import c.d_2
import c.e_2
import c.i_2
import c.k_2
import e.h
import app.contract.c_2

@Composable
fun rememberPermissionRequester(permission: String,
                                onPermissionGranted: () -> Unit,
                                onPermissionDenied: () -> Unit): () -> Unit {
    val permissionContract = c_2()

    // This is rebuilt only when a callback changes, so the handler keeps its identity across other
    // recompositions.
    val handlePermissionResult = remember(onPermissionGranted, onPermissionDenied) {
            { isGranted: Boolean ->
                if (isGranted) onPermissionGranted()
                else onPermissionDenied()
            }
    }
    // Keep the latest contract and handler
    val currentContract = rememberUpdatedState(permissionContract)
    val updatedOnResult = rememberUpdatedState(handlePermissionResult)

    // Registry key that survives recreation
    val key: String = rememberSaveable(init = e_2.e)

    // Registry owner from the composition, else the first one in the context chain
    val registryOwner = i_2.a_4.current ?: run {
        // Walk down the base contexts until one is h. A context that is not a ContextWrapper ends
        // the walk with a null owner.
        var context: Context? = LocalContext.current
        var owner: h? = null
        while (context is ContextWrapper) {
            if (context is h) {
                owner = context
                break
            }
            context = context.baseContext
        }
        owner
    } ?: error("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
    val registry = registryOwner.f()

    // These are remembered without keys, so the slot and launcher persist across recompositions.
    // The launcher reads the contract through its updated state, so it sees the latest one.
    val resultSlot = remember { a_2<String>() }

    // Remember link to launcher
    val launcher = remember { k_2<String, Boolean>(resultSlot, currentContract) }

    // The effect is disposed and restarted whenever the registry, the key or the contract changes.
    DisposableEffect(registry, key, permissionContract, d_2(resultSlot, registry, key, permissionContract, updatedOnResult))
    // The returned lambda captures this composition's permission, so a new permission value needs
    // a recomposed lambda.
    return { launcher.a(permission) }
}
