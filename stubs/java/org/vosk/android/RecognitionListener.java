/*
 * Stand-in for vosk-android's org.vosk.android.RecognitionListener (com.alphacephei:vosk-android, not
 * served): the callbacks of SpeechStreamService, each given Vosk's JSON result.
 */
package org.vosk.android;

public interface RecognitionListener {

    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinalResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}
