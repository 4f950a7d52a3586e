package app.speech

/**
 * Receives the result of a background task.
 */
interface ResultCallback {
    fun onResult(result: Any?)
}
