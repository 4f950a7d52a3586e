package app.contract

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.ComponentActivity as j_2

class StartActivityContract : ResultContract<Intent, ActivityResult>() {
    /**
     * The caller's intent is launched as is, without wrapping.
     */
    override fun createIntent(context: j_2, input: Intent): Intent = input
    override fun parseResult(intent: Intent?, resultCode: Int): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
