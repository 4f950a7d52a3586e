/*
 * Cancels the optional CancellationSignal and then the job whenever invoked with a cause.
 */
package app.database

import android.os.CancellationSignal
import kotlinx.coroutines.Job

internal class CancellationListener(
    private val signal: CancellationSignal?,
    private val job: Job,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        signal?.cancel()
        job.cancel(null)
    }
}
