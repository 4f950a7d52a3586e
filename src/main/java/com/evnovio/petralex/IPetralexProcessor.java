package com.evnovio.petralex;

/** Processes mono 16-bit buffers with the hearing profile and effects of the options. */
public interface IPetralexProcessor {
    boolean configure(int sampleRate, int channelCount);

    short[] process(short[] input, PetralexOptions options);
}
