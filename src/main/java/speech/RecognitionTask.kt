package speech

/**
 * Gives one buffer of 16-bit samples to the stream's decoder. When the buffer ends an utterance, its text
 * goes to the listener as a result, otherwise the partial text as a partial result.
 */
class RecognitionTask(
    private val stream: RecognitionStream,
    private val size: Int,
    private val buffer: ShortArray
) : Runnable {
    override fun run() {
        val decoder = stream.decoder
        if (decoder.acceptWaveForm(buffer, size)) {
            val result = decoder.result
            stream.mainHandler.post { stream.listener.onResult(result) }
        } else {
            val partial = decoder.partialResult
            stream.mainHandler.post { stream.listener.onPartialResult(partial) }
        }
    }
}
