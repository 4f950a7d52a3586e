package work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import dagger.internal.Provider

/**
 * WorkManager's worker factory: a worker class named in the map is built by its [ChildWorkerFactory];
 * for any other class it answers null, so WorkManager builds that worker itself.
 */
class MapWorkerFactory(private val factories: Map<String, Provider<Any>>) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? =
        (factories[workerClassName]?.get() as ChildWorkerFactory?)?.create(appContext, workerParameters)
}
