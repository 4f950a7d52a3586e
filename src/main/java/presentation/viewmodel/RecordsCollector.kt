/*
 * Writes each list emitted by the repository into the view model's records flow, replacing the
 * previous list whole.
 */
package presentation.viewmodel

import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import kotlinx.coroutines.flow.FlowCollector

class RecordsCollector(
    val viewModel: RecorderViewModel,
) : FlowCollector<List<MicRecord>> {
    override suspend fun emit(records: List<MicRecord>) {
        viewModel.records.value = records
    }
}
