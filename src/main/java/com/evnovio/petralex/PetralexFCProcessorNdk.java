/*
 * Checks mono configuration and 256-sample frames in Java, then hands them to native methods bound
 * to the library that this class's static block loads. Class initialization runs before
 * getInstance can return, so the library is loaded before any native call.
 */
package com.evnovio.petralex;

public class PetralexFCProcessorNdk implements IPetralexProcessor {

    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile PetralexFCProcessorNdk INSTANCE;

    public static PetralexFCProcessorNdk getInstance() {
        if (INSTANCE == null)
            synchronized (PetralexFCProcessorNdk.class) {
                if (INSTANCE == null) INSTANCE = new PetralexFCProcessorNdk();
            }
        return INSTANCE;
    }


    @Override
    public boolean configure(int sampleRate, int channelCount) {

        // Any channel count other than 1, including 0, throws before native code sees it.
        if (channelCount != 1) {
            throw new IllegalStateException("SampleRate " + sampleRate + ", channels " + channelCount);
        }

        return nativeConfigureProcessor(sampleRate, channelCount);
    }

    private native boolean nativeConfigureProcessor(int sampleRate, int channelCount);

    @Override
    public short[] process(short[] input, PetralexOptions options) {

        // Frames must be exactly 256 samples; a null input throws NullPointerException on the
        // length read instead.
        if (input.length != 256) {
            throw new IllegalStateException("Buffer must be 256");
        }

        return nativeProcess(input, options);
    }

    private native short[] nativeProcess(short[] input, PetralexOptions options);

    public native void nativeSetPetralexOptions(PetralexOptions petralexOptions);

    public native void nativeProfileUpdated();

    public native boolean nativeIsFCon();

    public native boolean nativeIsLorranor();

    public native int nativeGetLorranorFrequency();

    public native boolean nativeIsDynamicThreshold();

    static {

        System.loadLibrary("PETRALEX_FC_PROCESSOR");
    }

}
