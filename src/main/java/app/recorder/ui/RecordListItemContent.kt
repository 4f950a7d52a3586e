/*
 * Renders one row of a lazy list of MicRecord items. It picks the record by index, wraps the play
 * and delete callbacks, and shows it as a RecordItem in selection mode, followed by a spacer. The
 * selected uid lives in one MutableState that the caller passes in, so a pick made in one row
 * reaches every row built with that state.
 */
package app.recorder.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import com.media.hearmoon.R

class RecordListItemContent(
    private val items: List<MicRecord>,
    private val playAction: Function1<MicRecord, Unit>,
    private val deleteAction: Function1<MicRecord, Unit>,
    private val selectedUidState: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val item = items[index]
        // Keyed on the callback, so the wrapper is rebuilt only when a different callback instance
        // is passed.
        val onPlay = remember(playAction) { RecordPlayClickHandler(playAction) }
        val onDelete = remember(deleteAction) { RecordDeleteClickHandler(deleteAction) }
        // Reading value here makes this item recompose when selectedUidState changes.
        val uid = selectedUidState.value
        // Unkeyed remember keeps the first updater, which still writes into the same
        // selectedUidState the row reads above.
        val onSelectChange = remember { TextStateUpdater(selectedUidState) }
        // Selection mode is always on, so every row shows its selection control against the shared
        // uid.
        RecordItem(
            record = item,
            onPlayClick = onPlay,
            onDeleteClick = onDelete,
            isSelectionMode = true,
            selectedUid = uid,
            onSelectChange = onSelectChange
        )
        // Space between items
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_normal)))
    }
}
