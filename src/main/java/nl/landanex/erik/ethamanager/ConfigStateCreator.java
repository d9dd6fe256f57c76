/*
 * Serves as ConfigState.CREATOR: it rebuilds each ConfigState through its Parcel constructor and
 * makes typed arrays of the requested size.
 */
package nl.landanex.erik.ethamanager;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigStateCreator implements Parcelable.Creator<ConfigState> {
    @Override
    public ConfigState createFromParcel(Parcel in) {
        return new ConfigState(in);
    }

    @Override
    public ConfigState[] newArray(int size) {
        return new ConfigState[size];
    }
}
