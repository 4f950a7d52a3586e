package app.fragment

import android.app.job.JobParameters
import android.util.Log
import callbacks.Callback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import core.WorkRunner
import futures.BaseFuture
import handlers.NameHandler
import jobs.PendingJob
import resolvable.PendingResult
import scheduling.ScheduledTaskFuture
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * As in ActionRunnable, target and argument are cast according to _type.
 */
class DispatchRunnable(
    @JvmField val _type: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    /**
     * Swaps the order, so the string becomes target and o becomes argument.
     */
    constructor(type: Int, o: Any?, s: String?) : this(type, s, o)

    override fun run() {
        when (_type) {
            0 -> {
                val fragmentName = target as String?
                val violation = argument as FragmentViolation
                // Logged before the throw so the fragment name and the violation are recorded even
                // though the throw ends this run.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation)
                throw violation
            }
            1 -> throw NullPointerException()
            2 -> {
                val runner = target as WorkRunner
                val future = argument as Future<*>
                // Passes cancellation of the runner's result on to this future; otherwise it is
                // left alone.
                if (runner.resultFuture.value is BaseFuture.Cancelled) {
                    future.cancel(true)
                }
            }
            3 -> {
                val handler = argument as NameHandler
                val name = target as String?
                handler.delegate.accept(name)
            }
            4 -> {
                (target as Callback).onResult(argument as IOException?)
            }
            5 -> {
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
            }
            6 -> {
                val callable = target as Callable<*>
                val completer = argument as ScheduledTaskFuture.Completer
                try {
                    val result = callable.call()
                    val future = (completer as ScheduledTaskFuture.CompleterImpl).owner
                    // A null result is stored as NULL_VALUE. The compare-and-set only takes effect
                    // if no outcome is set yet, and an exception from call() goes to setException.
                    val value = result ?: PendingResult.NULL_VALUE
                    if (PendingResult.atomicHelper.casValue(future, null, value)) {
                        PendingResult.complete(future)
                    }
                } catch (e: Exception) {
                    (completer as ScheduledTaskFuture.CompleterImpl).setException(e)
                }
            }
            else -> {
                (target as PendingJob).execute()
            }
        }
    }
}
