package cn.sybedor.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of {@link WeixinResult}.
 */
class WeixinResultCreator implements Parcelable.Creator<WeixinResult> {
    @Override
    public WeixinResult createFromParcel(Parcel source) {
        return new WeixinResult(source);
    }

    @Override
    public WeixinResult[] newArray(int size) {
        return new WeixinResult[size];
    }
}
