/*
 * Applies the same checks on mono configuration and 256-sample frames as PetralexFCProcessorNdk,
 * but forwards the work to the shared Petralex2Bridge.INSTANCE rather than to its own native
 * methods.
 */
package com.evnovio.petralex;

public class PetralexProcessorNdk implements IPetralexProcessor {

    private static volatile PetralexProcessorNdk INSTANCE;
    /**
     * Referencing the enum here initializes it when the first instance is built, which loads its
     * native library.
     */
    private Petralex2Bridge mPetralexImpl = Petralex2Bridge.INSTANCE;

    public static PetralexProcessorNdk getInstance() {
        if (INSTANCE == null)
            synchronized (PetralexProcessorNdk.class) {
                if (INSTANCE == null) INSTANCE = new PetralexProcessorNdk();
            }
        return INSTANCE;
    }


    @Override
    public boolean configure(int sampleRate, int channelCount) {

        if (channelCount != 1) {
            throw new IllegalStateException("SampleRate " + sampleRate + ", channels " + channelCount);
        }

        return mPetralexImpl.nativeConfigureStandalonePetralex(sampleRate, channelCount);
    }

    @Override
    public short[] process(short[] input, PetralexOptions options) {

        if (input.length != 256) {
            throw new IllegalStateException("Buffer must be 256");
        }

        return mPetralexImpl.nativePetralexProcess(input, options);
    }

    public void profileUpdated() {
        mPetralexImpl.nativeProfileUpdated();
    }
}
