/*
 * Holds a mutable snapshot of sample rate, timestamp, stick and duration that update writes and
 * the getters read. It starts at 44100 with zeros until the first update.
 */
package com.evnovio.petralex;

public class Tick {

    private int mSampleRate = 44100;
    private double mTimestamp = 0;
    private float mStick = 0f;
    private double mDuration = 0;

    public double getDuration() { return mDuration; }

    public int getSampleRate() {
        return mSampleRate;
    }

    public float getStick() {
        return mStick;
    }

    public double getTimestamp() {
        return mTimestamp;
    }

    @Override
    public String toString() {
        return "Tick{" +
                "mSampleRate=" + mSampleRate +
                ", mTimestamp=" + mTimestamp +
                ", stick=" + mStick +
                '}';
    }

    /**
     * Will be called from C plugin.
     */
    @UsedByNative
    public void update(int sampleRate, double timestamp, float stick, double duration) {

        // All checks run before any field is written, so a rejected value such as a stick of 1.5
        // leaves all four fields as they were; sampleRate is not checked.
        Utils.checkBoundsOrThrowError(-1.0, 1.0, stick);
        Utils.checkBoundsOrThrowError(0, Double.MAX_VALUE, timestamp);
        Utils.checkBoundsOrThrowError(0, Double.MAX_VALUE, duration);

        mSampleRate = sampleRate;
        mTimestamp = timestamp;
        mStick = stick;
        mDuration = duration;
    }
}
