/*
 * Wraps an IntentSenderRequest in an Intent under a fixed action and extra key, and returns the
 * result code and data as an ActivityResult unchanged; it keeps the base class's null synchronous
 * result, so every request is launched.
 */
package app.contract

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.ComponentActivity

class StartIntentSenderContract : ResultContract<IntentSenderRequest, ActivityResult>() {
    override fun createIntent(context: ComponentActivity, input: IntentSenderRequest): Intent {
        // The request travels as an Intent extra, so IntentSenderRequest must be parcelable or serializable.
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    override fun parseResult(intent: Intent?, resultCode: Int): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
