/*
 * Base for activity-result contracts: build the launch Intent, parse the reply, and optionally
 * answer at once; null means launch.
 */
package app.contract

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ResultContract<I, O> {
    abstract fun createIntent(context: ComponentActivity, input: I): Intent
    abstract fun parseResult(intent: Intent?, resultCode: Int): O
    open fun getSynchronousResult(context: ComponentActivity, input: I): SyncResult<O>? = null

    class SyncResult<T>(val value: T)
}
