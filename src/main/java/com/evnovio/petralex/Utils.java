/*
 * Holds one package-private range check that rejects a value outside an inclusive [min, max]
 * bound.
 */
package com.evnovio.petralex;

final class Utils {
    private Utils() { }

    /** Throws IllegalArgumentException unless min <= value <= max. */
    static void checkBoundsOrThrowError(double min, double max, double value) {
        // The negated form also rejects NaN, which fails both comparisons.
        if (!(value >= min && value <= max)) {
            throw new IllegalArgumentException("Value " + value + " is out of [" + min + ", " + max + "]");
        }
    }
}
