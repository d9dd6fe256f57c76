/*
 * Holds one configuration entry of twelve fields that can be copied, compared, hashed and sent
 * through an Android Parcel. writeToParcel and the Parcel constructor handle the same fields in
 * the same order, and two private helpers turn the ids list into an int array and back. equals and
 * hashCode use the same twelve fields, so equal entries hash alike. clone copies the ids list, so
 * a clone's list can change without touching the original.
 */
package nl.landanex.erik.ethamanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
class ConfigState implements Cloneable, Parcelable {
    boolean enabled;
    String label;
    ArrayList<Integer> ids;
    String from;
    String to;
    boolean toNextDay;
    double lowLimit;
    double highLimit;
    boolean active;
    int patternOn;
    int patternOff;
    boolean randomize;

    /**
     * Copies the list into a new array of the same size through its iterator; a null list throws,
     * so ids must be set before writing to a parcel.
     */
    private int[] toIntArray(ArrayList<Integer> from) {
        int[] intArray = new int[from.size()];
        Iterator<Integer> iterator = from.iterator();
        for (int i = 0; i < intArray.length; i++)
        {
            intArray[i] = iterator.next();
        }
        return intArray;
    }

    protected Object clone() throws CloneNotSupportedException {
        ConfigState obj;
        try {
            obj = (ConfigState) super.clone();
            // super.clone would share the ids list, so a new list is made; the Integer elements
            // are shared but immutable, and a null ids throws here.
            obj.ids = new ArrayList<Integer>(this.ids);
        } catch (CloneNotSupportedException e) {
            throw new CloneNotSupportedException();
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a ConfigState.
        if (o == null || getClass() != o.getClass()) return false;

        ConfigState that = (ConfigState) o;

        if (enabled != that.enabled) return false;
        if (toNextDay != that.toNextDay) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashing in hashCode.
        if (Double.compare(that.lowLimit, lowLimit) != 0) return false;
        if (Double.compare(that.highLimit, highLimit) != 0) return false;
        if (active != that.active) return false;
        if (patternOn != that.patternOn) return false;
        if (patternOff != that.patternOff) return false;
        if (randomize != that.randomize) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (ids != null ? !ids.equals(that.ids) : that.ids != null) return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        return to != null ? to.equals(that.to) : that.to == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (enabled ? 1 : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (ids != null ? ids.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (toNextDay ? 1 : 0);
        // Folds the 64 bits of each double into an int by XOR of the high and low halves; 0.0 has
        // all bits zero and so adds nothing.
        temp = Double.doubleToLongBits(lowLimit);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(highLimit);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + patternOn;
        result = 31 * result + patternOff;
        result = 31 * result + (randomize ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte, 1 or 0, and read back as true for any nonzero byte.
        // This order must match the Parcel constructor field for field.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(label);
        dest.writeIntArray(toIntArray(ids));
        dest.writeString(from);
        dest.writeString(to);
        dest.writeByte((byte) (toNextDay ? 1 : 0));
        dest.writeDouble(lowLimit);
        dest.writeDouble(highLimit);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(patternOn);
        dest.writeInt(patternOff);
        dest.writeByte((byte) (randomize ? 1 : 0));
    }

    ConfigState(boolean enabled, String label, ArrayList<Integer> ids, String from, String to, boolean toNextDay, double lowLimit, double highLimit, boolean active, int patternOn, int patternOff, boolean randomize) {
        this.enabled = enabled;
        this.label = label;
        this.ids = ids;
        this.from = from;
        this.to = to;
        this.toNextDay = toNextDay;
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
        this.active = active;
        this.patternOn = patternOn;
        this.patternOff = patternOff;
        this.randomize = randomize;
    }

    /**
     * Boxes each element of the array into a new list, keeping the order.
     */
    private ArrayList<Integer> toIntList(int[] from) {
        ArrayList<Integer> intList = new ArrayList<>();
        for (int i = 0; i < from.length; i++)
        {
            intList.add(from[i]);
        }
        return intList;
    }

    ConfigState(Parcel in) {
        enabled = in.readByte() != 0;
        label = in.readString();
        ids = toIntList(in.createIntArray());
        from = in.readString();
        to = in.readString();
        toNextDay = in.readByte() != 0;
        lowLimit = in.readDouble();
        highLimit = in.readDouble();
        active = in.readByte() != 0;
        patternOn = in.readInt();
        patternOff = in.readInt();
        randomize = in.readByte() != 0;
    }

    /**
     * Parcelable needs this public static CREATOR; it hands construction to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ConfigState> CREATOR = new ConfigStateCreator();
}
