package app.contract

import android.content.Intent
import b.j_2

class StartIntentSenderContract : ResultContract<e.i_2, e.a_2>() {
    override fun createIntent(context: j_2, input: e.i_2): Intent {
        // The request travels as an Intent extra, so e.i_2 must be parcelable or serializable.
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    override fun parseResult(intent: Intent?, resultCode: Int): e.a_2 {
        return e.a_2(intent, resultCode)
    }
}
