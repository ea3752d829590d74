package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link BackupState}.
 */
class ActivitiesInfoParser implements Parcelable.Creator<BackupState> {
    @Override
    public BackupState createFromParcel(Parcel source) {
        return new BackupState(source);
    }

    @Override
    public BackupState[] newArray(int size) {
        return new BackupState[size];
    }
}
