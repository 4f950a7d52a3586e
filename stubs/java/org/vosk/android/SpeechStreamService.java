/*
 * Stand-in for vosk-android's org.vosk.android.SpeechStreamService (com.alphacephei:vosk-android, not
 * served), written from the app's calls: SpeechRecognizerController makes one over a record's 16-bit samples
 * and starts it with its listener, and stops it when recognition ends. One worker reads the samples, a second
 * at a time, into the Recognizer stand-in (which hands the words to pocketsphinx). Each utterance that ends
 * reaches the listener as a result on the main looper; what is left at the end of the samples, as the final
 * result. Stopping ends the worker and waits for it.
 */
package org.vosk.android;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.vosk.Recognizer;

public class SpeechStreamService {
    private final Recognizer recognizer;
    private final InputStream samples;
    private final int secondBytes;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public SpeechStreamService(Recognizer recognizer, InputStream samples, float sampleRate) {
        this.recognizer = recognizer;
        this.samples = samples;
        this.secondBytes = Math.round(sampleRate) * 2;
    }

    public void start(RecognitionListener listener) {
        worker.execute(() -> recognize(listener));
        worker.shutdown();
    }

    public void stop() {
        worker.shutdownNow();
        try {
            worker.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void recognize(RecognitionListener listener) {
        byte[] second = new byte[secondBytes];
        try {
            for (int n = samples.read(second); n > 0; n = samples.read(second)) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (recognizer.acceptWaveForm(second, n)) {
                    String result = recognizer.getResult();
                    mainHandler.post(() -> listener.onResult(result));
                }
            }
            String last = recognizer.getFinalResult();
            mainHandler.post(() -> listener.onFinalResult(last));
        } catch (IOException e) {
            mainHandler.post(() -> listener.onError(e));
        }
    }
}
