package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link VersionInfo}.
 */
class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {
    @Override
    public VersionInfo createFromParcel(Parcel source) {
        return new VersionInfo(source);
    }

    @Override
    public VersionInfo[] newArray(int size) {
        return new VersionInfo[size];
    }
}
