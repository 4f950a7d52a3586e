package com.evnovio.petralex;

/** Constants of the engine. */
public final class C {
    private C() { }

    /** The bands of an audiogram, in Hz: one value per band and ear. */
    public static final double[] FREQUENCIES = {125, 250, 500, 1000, 2000, 3000, 4000, 8000};
}
