/*
 * Shows one profile row. The row is selected by id, the compare action is enabled only when the
 * full list holds at least two profiles, and delete opens a dialog by setting a shared flag.
 */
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
    private val onCompareClick: () -> Unit,
    private val allItems: List<Profile>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isSelected = selectedItem.id == item.id
        // Each callback wrapper is remembered and keyed on its source, so recomposition reuses it
        // until that callback changes.
        val onClick = remember(onSelect) { SelectionCallback(onSelect) }
        val onCompare = remember(onCompareClick) { DismissAction(onCompareClick) }
        // This one has no key, so it stays bound to the first showDeleteDialog state it was given.
        val openDeleteDialog = remember { SetFlagTrue(showDeleteDialog) }
        // With fewer than two profiles, e.g. one, there is nothing to compare with.
        val canCompare = allItems.size >= 2
        ProfileItem(
            selected = isSelected,
            profile = item,
            onProfileItemClick = onClick,
            onCompareClick = onCompare,
            onDeleteClick = openDeleteDialog,
            canCompare = canCompare
        )
    }
}
