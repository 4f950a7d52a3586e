package app.contract

import android.content.Intent
import b.j_2

class StartActivityContract : ResultContract<Intent, e.a_2>() {
    /**
     * The caller's intent is launched as is, without wrapping.
     */
    override fun createIntent(context: j_2, input: Intent): Intent = input
    override fun parseResult(intent: Intent?, resultCode: Int): e.a_2 {
        return e.a_2(intent, resultCode)
    }
}
