package app.navigation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.model.Profile

/**
 * Item content for a profile list with select, action and bookmark callbacks.
 */
class LazyIndexedItemWithState(
    private val items: List<Profile>,
    private val selectedItem: Profile,
    private val onSelect: (Profile) -> Unit,
    private val onAction: () -> Unit,
    private val allItems: List<Profile>,
    private val state: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Here the selected profile is shown and highlighted, matched by id.
        val canUndo = selectedItem.id == item.id
        // Keyed on the callback, so a new onSelect rebuilds the wrapper.
        val onClick = remember(onSelect) { SelectionCallback(onSelect) }
        val onLongClick = remember(onAction) { DismissAction(onAction) }
        // Unkeyed, so the first state object is kept across recompositions.
        val canToggle = remember { SetFlagTrue(state) }
        // With fewer than two profiles, e.g. one, there is nothing to compare with.
        val canDelete = allItems.size >= 2
        ProfileItem(
            selected = canUndo,
            profile = item,
            onProfileItemClick = onClick,
            onCompareClick = onLongClick,
            onDeleteClick = canToggle,
            canCompare = canDelete
        )
    }
}
