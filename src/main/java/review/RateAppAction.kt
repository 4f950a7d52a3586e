/*
 * Click handler that calls AppUtils.rateApp with its context, then sets the shared done flag,
 * which makes ReviewScreen leave.
 */
package review

import android.content.Context
import androidx.compose.runtime.MutableState
import app.hearing.AppUtils

internal class RateAppAction(
    private val context: Context,
    private val done: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        AppUtils.rateApp(context)
        done.value = true
    }
}
