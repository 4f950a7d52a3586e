/*
 * Copies an upstream flow into a MutableSharedFlow, starting and stopping collection according to
 * a SharingStarted strategy driven by the shared flow's subscriber count.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/**
 * Sentinel meaning no initial value was given, so null stays usable as a real initial value.
 */
private val NoValue: Any = Any()

private suspend fun Flow<Any?>.launchSharing(
  started: SharingStarted,
  collector: MutableSharedFlow<Any?>,
  initialValue: Any?
) {
  if (started === SharingStarted.Eagerly) {
    collect(collector)
    return
  }
  if (started === SharingStarted.Lazily) {
    // waits for the first subscriber before collecting
    collector.subscriptionCount.first { it > 0 }
    collect(collector)
    return
  }
  started.command(collector.subscriptionCount)
    .distinctUntilChanged()
    .collectLatest {
      when (it) {
        SharingCommand.START -> this@launchSharing.collect(collector)
        SharingCommand.STOP -> {}
        SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> if (initialValue === NoValue) {
          collector.resetReplayCache()
        } else collector.tryEmit(initialValue)
      }
    }
}
