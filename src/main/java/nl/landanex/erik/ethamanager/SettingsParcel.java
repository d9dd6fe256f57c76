/*
 * Carries one clock setting (enabled flag, hour, minute, solar event and threshold) through a
 * Parcel. writeToParcel writes the fields in that order, with the flag as one byte, and
 * SettingsParcelCreator reads them back in the same order, so both must change together.
 */
package nl.landanex.erik.ethamanager;

import android.os.Parcel;
import android.os.Parcelable;

class SettingsParcel implements Parcelable {
    /**
     * Android finds the creator through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<SettingsParcel> CREATOR = new SettingsParcelCreator();

    boolean enabled;
    int hour;
    int minute;
    int solarEvent;
    double threshold;

    SettingsParcel(boolean enabled, int hour, int minute, int solarEvent, double threshold) {
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.solarEvent = solarEvent;
        this.threshold = threshold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(solarEvent);
        dest.writeDouble(threshold);
    }
}
