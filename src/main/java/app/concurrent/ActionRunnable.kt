package app.concurrent

import callbacks.Callback
import components.ProviderSet
import events.Listener
import executor.SequentialExecutor
import foreground.ForegroundTask
import futures.BaseFuture
import futures.SettableResult
import inject.Provider
import org.vosk.Model
import resolvable.PendingResult
import scheduling.ScheduledTaskFuture
import speech.ModelLoader
import speech.ModelRepository
import java.io.IOException
import java.util.Arrays

/**
 * The meaning of target and argument depends on _type; a mismatched pair fails with
 * ClassCastException when run, not when built.
 */
class ActionRunnable(
    @JvmField val _type: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    /**
     * Fixes type 7 and swaps the order, so the completer becomes target and the runnable becomes
     * argument.
     */
    constructor(g: Runnable, f: ScheduledTaskFuture.Completer) : this(7, f, g)

    override fun run() {
        when (_type) {
            0 -> {
                val executor = target as SequentialExecutor
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            1 -> {
                val client = target as androidx.room.f_2
                val tables = argument as Array<String>
                val tracker = client.b
                // The caller's array is copied once, and every wrapper gets that copy.
                val tableNames = Arrays.copyOf(tables, tables.size)
                synchronized(tracker.j) {
                    for ((observer, wrapper) in tracker.j) {
                        if (observer !is androidx.room.f_2.a) {
                            wrapper.b(tableNames)
                        }
                    }
                }
            }
            2 -> throw NullPointerException()
            3 -> {
                val task = target as ForegroundTask
                val result = argument as SettableResult
                // A cancelled task future cancels the result instead of starting a new request.
                if (task.future.value !is BaseFuture.Cancelled) {
                    result.setFuture(task.source.requestAsync())
                } else {
                    result.cancel(true)
                }
            }
            4 -> {
                (target as Callback).onResult(argument as Model?)
            }
            5 -> {
                val set = target as ProviderSet
                val provider = argument as Provider
                var element: Any? = provider
                // Under the set's lock: while values is null the provider is stored unresolved;
                // after that it is resolved with get() and its value is stored.
                synchronized(set) {
                    val elements: MutableSet<Any?>
                    if (set.values == null) {
                        elements = set.providers as MutableSet<Any?>
                    } else {
                        elements = set.values as MutableSet<Any?>
                        element = provider.get()
                    }
                    elements.add(element)
                }
            }
            6 -> {
                ((target as Map.Entry<*, *>).key as Listener).onEvent()
            }
            7 -> {
                val task = argument as Runnable
                val completer = target as ScheduledTaskFuture.Completer
                try {
                    task.run()
                    val future = (completer as ScheduledTaskFuture.CompleterImpl).owner
                    val nullValue = PendingResult.NULL_VALUE
                    // Succeeds only if the future has no outcome yet; a null outcome is stored as
                    // NULL_VALUE so it differs from "not set". A task exception goes to the
                    // completer.
                    if (PendingResult.atomicHelper.casValue(future, null, nullValue)) {
                        PendingResult.complete(future)
                    }
                } catch (e: Exception) {
                    (completer as ScheduledTaskFuture.CompleterImpl).setException(e)
                }
            }
            8 -> {
                (target as ModelLoader.Task).callback.onError(argument as IOException?)
            }
            else -> {
                (target as ModelRepository.LoadListener).onLoaded(argument as Model?)
            }
        }
    }
}
