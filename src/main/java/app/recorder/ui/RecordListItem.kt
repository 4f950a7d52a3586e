package app.recorder.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * One row of the record list: the record with its play and delete options, then a spacer.
 * selectedUid holds the uid of the row whose options are open, shared by all rows.
 */
@Composable
fun LazyItemScope.RecordListItem(
    record: MicRecord,
    onRecordClick: (MicRecord) -> Unit,
    onDeleteRecord: (MicRecord) -> Unit,
    selectedUid: MutableState<String?>
) {
    RecordListItemContent(listOf(record), onRecordClick, onDeleteRecord, selectedUid).invoke(this, 0)
}
