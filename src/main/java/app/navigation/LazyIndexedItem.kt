/*
 * Shows one row of a locked profile picker, highlights the row whose id matches the picked
 * profile, and reports taps through a remembered click callback.
 */
package app.navigation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.model.Profile

/**
 * Item content for a profile list; the currently selected profile is not shown.
 */
class LazyIndexedItem(
    private val items: List<Profile>,
    private val selectedItem: Profile,
    private val pickedItem: Profile?,
    private val onItemSelected: (Profile) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Rows are matched by id, so a skipped row emits no content at all.
        if (selectedItem.id != item.id) {
            // A null picked item matches no row, so no row is highlighted.
            val isPicked = pickedItem?.id == item.id
            // The lambda is remembered per onItemSelected, so it is rebuilt only when that
            // callback changes.
            val onClick = remember(onItemSelected) { { profile: Profile -> onItemSelected(profile) } }
            ProfileItem(
                selected = isPicked,
                profile = item,
                onProfileItemClick = onClick,
                onCompareClick = NoOpPlaceholderAction,
                onDeleteClick = NoOpSecondAction,
                locked = true
            )
        }
    }
}
