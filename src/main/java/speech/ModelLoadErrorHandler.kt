package speech

import app.speech.ResultCallback
import java.io.IOException

/**
 * Casts the result to IOException?, so any other non-null result throws ClassCastException.
 */
class ModelLoadErrorHandler(private val owner: SpeechRecognizerController) : ResultCallback {
    override fun onResult(result: Any?) {
        result as IOException?
    }
}
