package app.player2

import androidx.compose.foundation.lazy.LazyListScope
import app.recorder.ui.RecordItem
import com.algorithm.hearmoon.domain.recorder.model.MicRecord

/**
 * Content of the player's record list: one record item per record; a tap on it hands the record
 * to onRecordItemClick.
 */
class RecordListBuilder(
    val records: List<MicRecord>,
    val onRecordItemClick: (MicRecord) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(records.size) { index ->
            RecordItem(records[index], onPlayClick = onRecordItemClick)
        }
    }
}
