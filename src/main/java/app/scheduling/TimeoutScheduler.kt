package app.scheduling

import app.startup.DelayedTask
import app.tasks.DelayScheduler
import app.tasks.runtime.DefaultWorkListener
import app.tasks.runtime.RunnableScheduler
import app.tasks.runtime.WorkListener
import app.tasks.runtime.WorkToken
import java.util.concurrent.TimeUnit

internal class TimeoutScheduler(
    runnableScheduler: RunnableScheduler,
    listener: DefaultWorkListener,
) {
    /**
     * The timeout for a token is cancelled only through this map, so the runnable must be stored
     * before it is scheduled.
     */
    val scheduler: DelayScheduler = runnableScheduler
    val listener: WorkListener = listener
    val lock = Any()

    val runnables = mutableMapOf<WorkToken, Runnable>()
    /**
     * 90 minutes, which is 5,400,000 ms.
     */
    val timeoutMillis = TimeUnit.MINUTES.toMillis(90L)

    fun start(workSpecId: WorkToken) {
        // Create a runnable that handles the timeout.
        val runnable = DelayedTask(2, this, workSpecId)
        synchronized(lock) { runnables[workSpecId] = runnable }
        // Set a new timeout.
        scheduler.scheduleDelayed(runnable, timeoutMillis)
    }

    fun cancel(token: WorkToken) {
        // The entry is removed under the lock, but the scheduler is called outside it. An unknown
        // or already cancelled token yields null and does nothing.
        val runnable = synchronized(lock) { runnables.remove(token) }
        runnable?.let {
            // Unschedule the delayed runnable
            scheduler.cancel(it)
        }
    }
}
