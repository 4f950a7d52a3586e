/*
 * Stand-in for vosk-android's org.vosk.android.SpeechStreamService (com.alphacephei:vosk-android, not
 * served). Only what the app calls: the constructor, start and stop. A thread reads the stream of 16-bit
 * samples in 0.2 s blocks and gives them to the Recognizer (the stand-in that hands the words to
 * pocketsphinx); each block's result goes to the listener on the main looper, and at the stream's end the
 * final result. Stopping interrupts the thread and waits for it.
 */
package org.vosk.android;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import org.vosk.Recognizer;

public class SpeechStreamService {
    private final Recognizer recognizer;
    private final InputStream inputStream;
    private final int bufferSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread recognizerThread;

    public SpeechStreamService(Recognizer recognizer, InputStream inputStream, float sampleRate) {
        this.recognizer = recognizer;
        this.inputStream = inputStream;
        this.bufferSize = Math.round(sampleRate * 0.2f) * 2;
    }

    public boolean start(RecognitionListener listener) {
        if (recognizerThread != null) {
            return false;
        }
        recognizerThread = new RecognizerThread(listener);
        recognizerThread.start();
        return true;
    }

    public boolean stop() {
        if (recognizerThread == null) {
            return false;
        }
        try {
            recognizerThread.interrupt();
            recognizerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recognizerThread = null;
        return true;
    }

    private final class RecognizerThread extends Thread {
        private final RecognitionListener listener;

        RecognizerThread(RecognitionListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[bufferSize];
            try {
                int read;
                while (!isInterrupted() && (read = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                    if (recognizer.acceptWaveForm(buffer, read)) {
                        String result = recognizer.getResult();
                        mainHandler.post(() -> listener.onResult(result));
                    } else {
                        String partial = recognizer.getPartialResult();
                        mainHandler.post(() -> listener.onPartialResult(partial));
                    }
                }
                if (!isInterrupted()) {
                    String result = recognizer.getFinalResult();
                    mainHandler.post(() -> listener.onFinalResult(result));
                }
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(e));
            }
        }
    }
}
