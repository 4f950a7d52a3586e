package app.database

import aa.x_2
import androidx.work.Logger
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import n7.a_2
import java.util.concurrent.ExecutionException

internal class WorkerTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (first as QueryInterceptorDatabase)
                (second as String)
                (third as List<*>)
                throw NullPointerException()
            }

            else -> {
                (first as Processor)
                (second as a_2<*>)
                third as WorkerWrapper
                // Defaults to rescheduling, so an interrupted or failed future leaves
                // needsReschedule true.
                var needsReschedule = true
                try {
                    needsReschedule = second.get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                // Lookup, removal and listener notification all run while holding first.k.
                synchronized(first.k) {
                    val wid = x_2.k(third.g)
                    val workSpecId = wid.a
                    val workSpec = first.c(workSpecId)
                    // Removes the entry only if it still maps to this same wrapper. A different
                    // wrapper under the same id stays.
                    if (workSpec === third) first.b(workSpecId)
                    Logger.get().a(
                        Processor.l,
                        "${Processor::class.java.simpleName} $workSpecId executed; " + "reschedule = $needsReschedule",
                    )
                    // Every listener receives the work id and the reschedule flag.
                    first.j.forEach { it.onExecuted(wid, needsReschedule) }
                }
            }
        }
    }
}
