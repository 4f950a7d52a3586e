package com.evnovio.petralex;

/**
 * Receives the engine's microphone buffers while the recognizer runs; called from the engine's audio
 * thread with the number of valid samples and the 16-bit mono samples.
 */
public interface BufferCallback {
    @UsedByNative
    void onBufferChanged(int bufferSize, short[] buffer);
}
