/*
 * Passes the caller's Intent through unchanged and wraps the returned result code and data in an
 * ActivityResult, with no synchronous shortcut.
 */
package app.contract

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.ComponentActivity

class StartActivityContract : ResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: ComponentActivity, input: Intent): Intent = input
    override fun parseResult(intent: Intent?, resultCode: Int): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
