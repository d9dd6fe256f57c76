/*
 * Rebuilds a SettingsParcel by reading a byte, three ints and a double in writeToParcel's order;
 * any nonzero byte means enabled.
 */
package nl.landanex.erik.ethamanager;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsParcelCreator implements Parcelable.Creator<SettingsParcel> {
    @Override
    public SettingsParcel createFromParcel(Parcel in) {
        return new SettingsParcel(in.readByte() != 0, in.readInt(), in.readInt(), in.readInt(), in.readDouble());
    }

    @Override
    public SettingsParcel[] newArray(int size) {
        return new SettingsParcel[size];
    }
}
