package speech

import android.os.Handler
import android.os.Looper
import org.vosk.Recognizer
import org.vosk.android.RecognitionListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Live recognition of the microphone's buffers: each buffer is a [RecognitionTask] on the one thread of
 * [executor], so the decoder sees them in order; results reach [listener] on the main looper.
 */
class RecognitionStream(
    val decoder: Recognizer,
    val sampleRate: Float,
    val listener: RecognitionListener
) {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())
}
