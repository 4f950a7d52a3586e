package app.contract

import android.content.Intent
import androidx.activity.ComponentActivity as j_2

abstract class ResultContract<I, O> {
    abstract fun createIntent(context: j_2, input: I): Intent
    abstract fun parseResult(intent: Intent?, resultCode: Int): O
    /**
     * Returning a non-null result lets the caller skip launching the intent.
     */
    open fun getSynchronousResult(context: j_2, input: I): SyncResult<O>? = null

    class SyncResult<T>(val value: T)
}
