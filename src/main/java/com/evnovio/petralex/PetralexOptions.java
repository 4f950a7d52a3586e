/*
 * Holds the hearing profile and settings that the audio engine applies, as one mutable object. The
 * native side reads its fields through JNI. A caller starts from createWithDefaults, which sizes
 * both ear arrays to the band count of C.FREQUENCIES. The caller then adjusts the profile and
 * settings through the setters, and passes the object to IPetralexProcessor.process. The setters
 * store what they are given with no range or length checks, so any bounds the engine needs must be
 * kept by the callers.
 */
package com.evnovio.petralex;

/**
 * What the engine applies to the sound: the hearing profile of both ears and the settings. The native
 * engine reads the fields through JNI, so they keep their names and types.
 */
@UsedByNative
public class PetralexOptions {
    /**
     * One value per band of C.FREQUENCIES, so index 0 is 125 Hz and index 7 is 8000 Hz;
     * createWithDefaults fills both ears with 8 zeros.
     */
    private double[] left;
    private double[] right;
    /**
     * createWithDefaults leaves both Dectone arrays null; only setProfile assigns them.
     */
    private double[] leftDectone;
    private double[] rightDectone;
    /**
     * Not set by createWithDefaults, so it starts at 0.0, like every other number and flag it
     * leaves alone.
     */
    private double outputGain;
    private boolean micType;
    private int formula;
    private double noiseReduction;
    private double bass;
    private double treb;
    private boolean ovs;
    /** -1 (left only) to 1 (right only). */
    private double balance;
    private int compression;
    private boolean lorranor;
    private boolean afc;
    private boolean rs;
    private int lorranorFrequency;
    private boolean compressionFreq;
    private boolean dynamicThreshold;
    /** The media volume as a fraction of its maximum. */
    private double sysVolume;
    /** 0 left ear only, 1 right ear only, 2 both. */
    private int testedEars;

    /**
     * Any field not set here keeps Java's default value: 0, 0.0, false or null.
     */
    public static PetralexOptions createWithDefaults() {
        PetralexOptions options = new PetralexOptions();
        options.left = new double[C.FREQUENCIES.length];
        options.right = new double[C.FREQUENCIES.length];
        // Full media volume with both ears tested, so a fresh object needs no further calls before
        // use.
        options.sysVolume = 1.0;
        options.testedEars = 2;
        return options;
    }

    /** The audiogram of each ear, in dB per band of C.FREQUENCIES; the Dectone arrays may be null. */
    public void setProfile(double[] left, double[] right, double[] leftDectone, double[] rightDectone) {
        // Only the array references are stored, so later writes by the caller into these arrays
        // also change these options.
        this.left = left;
        this.right = right;
        this.leftDectone = leftDectone;
        this.rightDectone = rightDectone;
    }

    /**
     * Each getter returns the stored array itself, so writing into it changes the profile that the
     * engine will read.
     */
    public double[] getLeft() { return left; }
    public double[] getRight() { return right; }
    public double[] getLeftDectone() { return leftDectone; }
    public double[] getRightDectone() { return rightDectone; }
    public double getOutputGain() { return outputGain; }
    public void setOutputGain(double outputGain) { this.outputGain = outputGain; }
    public boolean isMicType() { return micType; }
    public void setMicType(boolean micType) { this.micType = micType; }
    public int getFormula() { return formula; }
    public void setFormula(int formula) { this.formula = formula; }
    public double getNoiseReduction() { return noiseReduction; }
    public void setNoiseReduction(double noiseReduction) { this.noiseReduction = noiseReduction; }
    public double getBass() { return bass; }
    public void setBass(double bass) { this.bass = bass; }
    public double getTreb() { return treb; }
    public void setTreb(double treb) { this.treb = treb; }
    public boolean getOvs() { return ovs; }
    public void setOvs(boolean ovs) { this.ovs = ovs; }
    public double getBalance() { return balance; }
    public void setBalance(double balance) { this.balance = balance; }
    public int getCompression() { return compression; }
    public void setCompression(int compression) { this.compression = compression; }
    public boolean getLorranor() { return lorranor; }
    public void setLorranor(boolean lorranor) { this.lorranor = lorranor; }
    public boolean getAfc() { return afc; }
    public void setAfc(boolean afc) { this.afc = afc; }
    public boolean getRs() { return rs; }
    public void setRs(boolean rs) { this.rs = rs; }
    public int getLorranorFrequency() { return lorranorFrequency; }
    public void setLorranorFrequency(int lorranorFrequency) { this.lorranorFrequency = lorranorFrequency; }
    public boolean getCompressionFreq() { return compressionFreq; }
    public void setCompressionFreq(boolean compressionFreq) { this.compressionFreq = compressionFreq; }
    public boolean getDynamicThreshold() { return dynamicThreshold; }
    public void setDynamicThreshold(boolean dynamicThreshold) { this.dynamicThreshold = dynamicThreshold; }
    public double getSysVolume() { return sysVolume; }
    public void setSysVolume(double sysVolume) { this.sysVolume = sysVolume; }
    public int getTestedEars() { return testedEars; }
    public void setTestedEars(int testedEars) { this.testedEars = testedEars; }
}
