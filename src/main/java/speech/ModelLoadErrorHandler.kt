package speech

import app.speech.ResultCallback
import java.io.IOException

/**
 * Casts the result to IOException?, so any other non-null result throws ClassCastException.
 * An error is handed to the controller, which then has no model.
 */
class ModelLoadErrorHandler(private val owner: SpeechRecognizerController) : ResultCallback {
    override fun onResult(result: Any?) {
        (result as IOException?)?.let { owner.onModelError(it) }
    }
}
