/*
 * Declares native entry points to a native audio library as methods on a single enum constant, so
 * callers share one JVM-wide instance without any locking of their own. The static initializer
 * loads the library when the enum class is first initialized, which happens before INSTANCE can be
 * reached, so every native method resolves against it.
 */
package com.evnovio.petralex;

/**
 * JNI Native Bridge
 */
@SuppressWarnings("unused")
public enum Petralex2Bridge {
    INSTANCE;

    static {
        // If loading fails, the error propagates out of class initialization and later uses of the
        // class fail as well.
        System.loadLibrary("DECTONE2");
    }

    public native boolean nativeRelease();

    public native long nativeGetHandle();

    public native boolean nativeStartStreams();

    public native boolean nativeRestartStreams(int inputSampleRate, int inputChannelCount);

    /**
     * Unlike the other methods here, this takes the handle as an argument; nativeGetHandle is the
     * visible source of such a long.
     */
    public native void nativeSetBufferCallback(long handle, BufferCallback callback);

    public native boolean nativeRouteRecordToFile();

    public native boolean nativeRecordToCircularBuffer();

    public native boolean nativePauseRecord();

    public native boolean nativeStopRecord();

    public native String nativeSaveRecord();

    public native boolean nativeResumeRecord();

    public native float[] nativeLastAmplitudes(final int wantedSamplesCount);

    public native float[] nativeAllAmplitudes();

    public native boolean nativeUpdateTick(final Tick tick);

    public native double nativeAddMark();

    public native boolean nativePetralexIsOn();

    public native boolean nativeIsFCon();

    public native boolean nativeIsLorranor();

    public native int nativeGetLorranorFrequency();

    public native boolean nativeSetPetralexOptions(PetralexOptions petralexOptions);

    public native boolean nativeCanChooseIODevices();

    public native boolean nativeIsDynamicThreshold();

    public native boolean nativeSetPetralexOn(boolean setOn);

    public native boolean nativeStartRecognizer();

    public native boolean nativeStopRecognizer();

    public native boolean nativeGetIsRecognizer();

    public native void nativeProfileUpdated();

    public native boolean nativeConfigureWith(int sampleRateHz, int channelCount, int outputSampleRate, int outputChannelCount, int inputSourceId, String externalStorageRoot);

    /**
     * PetralexProcessorNdk.process calls this only after checking that the buffer holds exactly
     * 256 samples.
     */
    public native short[] nativePetralexProcess(short[] inBuffer, PetralexOptions petralexOptions);

    /**
     * PetralexProcessorNdk.configure calls this only after rejecting any channel count other than
     * 1.
     */
    public native boolean nativeConfigureStandalonePetralex(int sampleRate, int channelCount);
}
