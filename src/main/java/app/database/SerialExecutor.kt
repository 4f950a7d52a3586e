package app.database

import java.util.ArrayDeque
import java.util.concurrent.Executor
import tasks.TaskWrapper

class SerialExecutor(val executor: Executor) : Executor {

    val lock = Any()
    val tasks = ArrayDeque<Runnable>()
    var active: Runnable? = null

    override fun execute(command: Runnable) {
        synchronized(lock) {
            val task = TaskWrapper(2, command, this)
            tasks.offer(task)
            // A task is handed on only while nothing is active; later tasks stay queued until
            // scheduleNext runs again.
            if (active == null) {
                scheduleNext()
            }
        }
    }

    fun scheduleNext() {
        synchronized(lock) {
            // An empty queue gives null, which clears active so the next execute starts the chain
            // again.
            val next = tasks.poll()
            active = next
            if (next != null) {
                executor.execute(next)
            }
        }
    }
}
