package cn.sybedor.android.sdk.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link AccessToken}.
 */
class ActivitiesInfoParser implements Parcelable.Creator<AccessToken> {
    @Override
    public AccessToken createFromParcel(Parcel source) {
        return new AccessToken(source);
    }

    @Override
    public AccessToken[] newArray(int size) {
        return new AccessToken[size];
    }
}
