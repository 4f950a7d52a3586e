/*
 * Exposes the int constant zero, and all instances compare as equal.
 */
package app.constants;

public final class ZeroValue implements Comparable<ZeroValue> {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    @Override
    public int compareTo(ZeroValue other) {
        return 0;
    }
}
