/*
 * Holds per-ear arrays of doubles, plus a second Dectone pair of arrays, together with identity
 * and display metadata. Instances come only from the static factories, clone, or the parcel
 * constructor, because the no-argument constructor is private. Each factory sets a random UUID, a
 * creation time in seconds and BOTH as the tested ears. The parcel constructor and writeToParcel
 * must agree field by field on order, and compareTo sorts profiles newest first.
 */
package com.evnovio.petralex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

public class Profile implements Parcelable, Comparable<Profile> {

    public static final String NAME_HEADSET = "HeadSet Name";
    public static final String NAME_BLUETOOTH = "Bluetooth Name";
    private double[] left;
    private double[] right;
    private double[] leftDectone;
    private double[] rightDectone;
    /**
     * Selects which Dectone arrays addDectoneValues may replace; every factory sets BOTH.
     */
    private Profile.TestedEars testedEars;
    private boolean flagDectone;
    private String uuid;
    private String name;
    private int imageNumber;
    /**
     * Creation time in seconds, not milliseconds.
     */
    private long dateCreate;
    /**
     * Each factory sets this to NAME_HEADSET; clone and the parcel round trip copy it unchanged.
     */
    private String deviceName;

    private Profile() { }

    public static Profile createDefault(double[] leftValue, double[] rightValue, double[] leftDectoneValues, double[] rightDectoneValues, boolean flagDectone, String name) {

        final Profile profile = new Profile();
        profile.left = leftValue;
        profile.right = rightValue;
        // With the flag set, any missing Dectone array becomes zeros with the length of the
        // matching ear, so an 8-value left array gives 8 zeros; leftValue and rightValue must then
        // be non-null. With the flag clear, both Dectone fields stay null.
        if (flagDectone) {
            if (leftDectoneValues == null) {
                leftDectoneValues = new double[leftValue.length];
            }
            if (rightDectoneValues == null) {
                rightDectoneValues = new double[rightValue.length];
            }
            profile.leftDectone = leftDectoneValues;
            profile.rightDectone = rightDectoneValues;
        }
        profile.testedEars = Profile.TestedEars.BOTH;
        profile.flagDectone = flagDectone;
        // A fresh UUID on every call keeps profiles with equal values distinct.
        profile.uuid = UUID.randomUUID().toString();
        // An empty name becomes "Custom"; a null name throws NullPointerException.
        profile.name = name.isEmpty() ? "Custom" : name;
        profile.imageNumber = 0;
        // Integer division drops the milliseconds, so 12345 ms becomes 12.
        profile.dateCreate = System.currentTimeMillis() / 1000;
        profile.deviceName = Profile.NAME_HEADSET;
        return profile;
    }

    public static Profile getDefaultProfile35() {

        final Profile profile = new Profile();
        // The presets carry eight values per ear, identical on both sides, with zero-filled
        // Dectone arrays of the same length; they differ only in values, name and imageNumber.
        profile.left = new double[] {-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        profile.right = new double[] {-43.2, -55.8, -59.1, -71.2, -69.4, -70.1, -65.1, -72.2};
        profile.leftDectone = new double[profile.left.length];
        profile.rightDectone = new double[profile.right.length];
        profile.testedEars = Profile.TestedEars.BOTH;
        profile.flagDectone = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "35-";
        profile.imageNumber = 0;
        profile.dateCreate = System.currentTimeMillis() / 1000;
        profile.deviceName = Profile.NAME_HEADSET;
        return profile;
    }

    public static Profile getDefaultProfile35_54() {

        final Profile profile = new Profile();
        profile.left = new double[] {-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        profile.right = new double[] {-40.1, -53.8, -59.0, -68.9, -66.3, -67.9, -59.3, -57.6};
        profile.leftDectone = new double[profile.left.length];
        profile.rightDectone = new double[profile.right.length];
        profile.testedEars = Profile.TestedEars.BOTH;
        profile.flagDectone = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "35-55";
        profile.imageNumber = 1;
        profile.dateCreate = System.currentTimeMillis() / 1000;
        profile.deviceName = Profile.NAME_HEADSET;
        return profile;
    }

    public static Profile getDefaultProfile55() {


        final Profile profile = new Profile();
        profile.left = new double[] {-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        profile.right = new double[] {-30.2, -42.9, -45.4, -55.2, -49.1, -50.6, -32.3, -34.7};
        profile.leftDectone = new double[profile.left.length];
        profile.rightDectone = new double[profile.right.length];
        profile.testedEars = Profile.TestedEars.BOTH;
        profile.flagDectone = true;
        profile.uuid = UUID.randomUUID().toString();
        profile.name = "55+";
        profile.imageNumber = 2;
        profile.dateCreate = System.currentTimeMillis() / 1000;
        profile.deviceName = Profile.NAME_HEADSET;
        return profile;
    }

    public void addDectoneValues(double[] leftValues, double[] rightValues) {

        // The flag is cleared first, so any branch whose arrays fail the checks leaves it false
        // and reaches the throw below; a null testedEars makes the switch throw
        // NullPointerException.
        this.flagDectone = false;

        switch (this.testedEars) {
            case ONLY_LEFT:

                // Accepted only when the length equals that of C.FREQUENCIES; the copy keeps later
                // changes by the caller out of this profile.
                if (leftValues != null && leftValues.length == C.FREQUENCIES.length) {
                    this.leftDectone = leftValues.clone();
                    this.flagDectone = true;
                }

                break;
            case ONLY_RIGHT:

                if (rightValues != null && rightValues.length == C.FREQUENCIES.length) {
                    this.rightDectone = rightValues.clone();
                    this.flagDectone = true;
                }

                break;
            case BOTH:

                // Both arrays must pass, otherwise neither is replaced.
                if (leftValues != null && leftValues.length == C.FREQUENCIES.length &&
                        rightValues != null && rightValues.length == C.FREQUENCIES.length) {
                    this.leftDectone = leftValues.clone();
                    this.rightDectone = rightValues.clone();
                    this.flagDectone = true;
                }

                break;
        }

        // A failed call keeps the earlier Dectone arrays but leaves flagDectone false.
        if (!this.flagDectone) {
            throw new IllegalArgumentException("Filed to create Dectone arrays");
        }
    }

    /**
     * The getters return the internal arrays themselves, so writing into a returned array changes
     * this profile.
     */
    public double[] getLeft() {
        return left;
    }

    public double[] getRight() {
        return right;
    }

    public double[] getLeftDectone() { return leftDectone; }

    public double[] getRightDectone() {
        return rightDectone;
    }

    public TestedEars getTestEar() {
        return testedEars;
    }

    public boolean getFlagDectone() {
        return flagDectone;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    public void setIconNumber(final int number) {
        this.imageNumber = number;
    }

    public long getDateCreate() {
        return dateCreate;
    }

    @Override
    public Profile clone() {

        final Profile profile = new Profile();
        profile.left = this.left != null ? this.left.clone() : null;
        profile.right = this.right != null ? this.right.clone(): null;
        profile.leftDectone = this.leftDectone != null ? this.leftDectone.clone():null;
        profile.rightDectone = this.rightDectone != null ? this.rightDectone.clone():null;
        profile.testedEars = this.testedEars;
        profile.flagDectone = this.flagDectone;
        profile.uuid = this.uuid;
        profile.name = this.name;
        profile.imageNumber = this.imageNumber;
        profile.dateCreate = this.dateCreate;
        profile.deviceName = this.deviceName;
        return profile;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int compareTo(Profile profile) {
        // The arguments are reversed to give newest first: with this at 200 and the other at 100,
        // Long.compare(100, 200) is negative, so this sorts first.
        return Long.compare(profile.dateCreate, this.dateCreate);
    }

    public enum Type {
        P_35,
        P_35_55,
        P_55,
        CUSTOM
    }

    public enum TestedEars {
        ONLY_LEFT,
        ONLY_RIGHT,
        BOTH
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. testedEars is the last
     * of the parcel.
     */
    public Profile(Parcel parcel) {

        // Arrays written as null come back as null, so profiles without Dectone data survive the
        // round trip.
        this.left = parcel.createDoubleArray();
        this.right = parcel.createDoubleArray();
        this.leftDectone = parcel.createDoubleArray();
        this.rightDectone = parcel.createDoubleArray();
        this.flagDectone = parcel.readByte() != 0;
        this.uuid = parcel.readString();
        this.name = parcel.readString();
        this.imageNumber = parcel.readInt();
        this.dateCreate = parcel.readLong();
        this.deviceName = parcel.readString();
        // valueOf throws IllegalArgumentException when the string is not a TestedEars constant
        // name.
        this.testedEars = Profile.TestedEars.valueOf(parcel.readString());
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeDoubleArray(this.left);
        dest.writeDoubleArray(this.right);
        dest.writeDoubleArray(this.leftDectone);
        dest.writeDoubleArray(this.rightDectone);
        dest.writeByte((byte) (flagDectone ? 1 : 0));
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeInt(this.imageNumber);
        dest.writeLong(this.dateCreate);
        dest.writeString(this.deviceName);
        // A null testedEars throws NullPointerException here, because the enum name is written as
        // a string.
        dest.writeString(this.testedEars.name());
    }

    @Override
    public String toString() {
        return "Profile{" +
                "left=" + Arrays.toString(left) +
                ", right=" + Arrays.toString(right) +
                ", leftDectone=" + Arrays.toString(leftDectone) +
                ", rightDectone=" + Arrays.toString(rightDectone) +
                ", testedEars=" + testedEars +
                ", flagDectone=" + flagDectone +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", imageNumber=" + imageNumber +
                ", dateCreate=" + dateCreate +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
