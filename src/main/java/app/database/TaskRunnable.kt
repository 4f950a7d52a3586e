package app.database

import app.startup.DelayedTask
import u7.SerialExecutor
import u7.h.TaskCallback
import y1.e_2

internal class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    private val kind: Int,
) : Runnable {
    /**
     * Kind decides which types the three fields must hold. A mismatch throws ClassCastException at
     * the cast.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (first as QueryInterceptorDatabase)
                (second as e_2)
                (third as StatementBinder)
                second.g()
                throw NullPointerException()
            }

            else -> {
                (first as SerialExecutor)
                (second as Runnable)
                third as TaskCallback
                // Any kind other than 0 wraps the runnable and callback in a DelayedTask and runs
                // it on the serial executor's underlying executor.
                first.executor.execute(DelayedTask(6, second, third))
            }
        }
    }
}
