package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import presentation.viewmodel.ScreenStateCombiner

private class CombinedFlow(
  private val flows: Array<Flow<Any?>>,
  private val transform: ScreenStateCombiner
) : Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) {
    // The transform reads indices 0 to 3, so flows must hold at least four entries.
    aa.k_2.l(NullProvider, CombineCollector(transform), collector, flows)
  }

  // emits the transform of the four latest values
  private class CombineCollector(private val transform: ScreenStateCombiner) :
    suspend (FlowCollector<Any?>, Array<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, values: Array<Any?>) {
      collector.emit(transform(values[0], values[1], values[2], values[3]))
    }
  }
}
