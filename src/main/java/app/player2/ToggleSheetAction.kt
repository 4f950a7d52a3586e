package app.player2

import androidx.compose.material.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A tap on the record list's header: a collapsed sheet expands, an expanded one collapses. The
 * sheet animates in scope.
 */
class ToggleSheetAction(
    val sheetState: BottomSheetState,
    val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (sheetState.isCollapsed) sheetState.expand() else sheetState.collapse()
        }
    }
}
