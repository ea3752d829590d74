package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link KscUser}.
 */
class KscUserCreator implements Parcelable.Creator<KscUser> {
    @Override
    public KscUser createFromParcel(Parcel source) {
        return new KscUser(source);
    }

    @Override
    public KscUser[] newArray(int size) {
        return new KscUser[size];
    }
}
