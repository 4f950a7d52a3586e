/*
 * Gives a composable a function that asks for one runtime permission and routes the answer to a
 * granted or denied callback.
 */
package app.hearing

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberPermissionRequester(permission: String,
                                onGranted: () -> Unit,
                                onDenied: () -> Unit): () -> Unit {
    // Rebuilt only when a callback changes, so recompositions reuse one handler.
    val handlePermissionResult = remember(onGranted, onDenied) {
            { isGranted: Boolean ->
                if (isGranted) onGranted()
                else onDenied()
            }
    }
    // The launcher keeps its registry key across recreation and always calls the latest handler.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), handlePermissionResult)
    // Each call shows the system request; the answer arrives later.
    return { launcher.launch(permission) }
}
