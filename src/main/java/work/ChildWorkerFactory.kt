package work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/** Builds one kind of worker with its dependencies from the object graph. */
interface ChildWorkerFactory {
    fun create(context: Context, parameters: WorkerParameters): ListenableWorker
}
